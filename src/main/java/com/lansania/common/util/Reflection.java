/*
 * Calls a method by name through reflection. MethodBuilder collects the receiver, the method name
 * and the parameter types and values in call order; execute then looks the method up in the class
 * and its superclasses and invokes it, with a null receiver once setStatic has been called. Lookup
 * needs exact parameter types, so the types given must match the declaration.
 */
package com.lansania.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Reflection {
    /**
     * Builds and runs one method call by name, on an object or on a class (static).
     */
    public static class MethodBuilder {
        private final Object instance;
        private final String methodName;
        private Class<?> clazz;
        private boolean accessible;
        private boolean isStatic;
        private final List<Class<?>> parameterClasses = new ArrayList<>();
        /**
         * Kept parallel to parameterClasses: value i is passed as the parameter whose type is
         * entry i.
         */
        private final List<Object> parameters = new ArrayList<>();

        public MethodBuilder(Object instance, String methodName) {
            this.instance = instance;
            this.methodName = methodName;
            // With a null instance clazz stays null until setStatic is called; executing then
            // finds nothing and throws NoSuchMethodException.
            this.clazz = instance != null ? instance.getClass() : null;
        }

        /**
         * The declared type, not the value's runtime class, drives lookup: addParam(Object.class,
         * "x") finds m(Object), not m(String).
         */
        public <T> MethodBuilder addParam(Class<T> clazz, T parameter) {
            parameterClasses.add(clazz);
            parameters.add(parameter);
            return this;
        }

        public MethodBuilder setAccessible() {
            accessible = true;
            return this;
        }

        public MethodBuilder setStatic(Class<?> clazz) {
            isStatic = true;
            // Replaces the class taken from the instance, so the search starts at the given class.
            this.clazz = clazz;
            return this;
        }

        public Object execute() throws Exception {
            Class<?>[] classes = parameterClasses.toArray(new Class<?>[0]);
            // getDeclaredMethod matches types exactly, with no boxing or widening: an int
            // parameter must be given as int.class, not Integer.class.
            Method method = getDeclaredMethodWithTraversal(clazz, methodName, classes);
            if (accessible) {
                // Without this a private method found by the search makes invoke throw
                // IllegalAccessException.
                method.setAccessible(true);
            }
            // An exception thrown by the called method reaches the caller wrapped in
            // InvocationTargetException.
            return method.invoke(isStatic ? null : instance, parameters.toArray());
        }
    }

    /**
     * Looks for the declared method in the class and then in each superclass.
     */
    public static Method getDeclaredMethodWithTraversal(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> current = clazz;
        while (current != null) {
            try {
                // Members of any access level are seen, but only those the class itself declares;
                // the walk follows superclasses only, never interfaces.
                return current.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchMethodException(methodName);
    }
}
