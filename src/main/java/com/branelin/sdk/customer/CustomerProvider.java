package com.branelin.sdk.customer;

import androidx.core.content.FileProvider;

/**
 * 用于解决 Android 7.0 以上无法直接访问本地 File 的问题
 */
public class CustomerProvider extends FileProvider {}
