/*
 * BaseTask counterpart of the single-task guard: its final onStart runs the subclass through
 * onAppinitFinish only when CmdAppinit.isHadInit is true. Otherwise it builds a client error with
 * the not-initialised code.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public abstract  class AppinitDependentTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends BaseTask<StartInfo, FinishMessage> {

	@Override
	protected final void onStart(StartInfo startInfo, CallbackHelper helper) {

		if(!CmdAppinit.isHadInit())
		{
			BranelinSDKError error= BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeCoreHasNotAppInit).setClientMessage("AppinitError_HadNotCall").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build();
			// A true result from onAppinitError means the subclass dealt with the error itself; a
			// false result passes the error to helper.fail.
			if(!onAppinitError(startInfo,error))
			{
				helper.fail(error);
			}
		}
		else
		{
			onAppinitFinish(startInfo,helper);
		}

	}

	abstract protected boolean onAppinitError(StartInfo startInfo, BranelinSDKError e);

	abstract protected void onAppinitFinish(StartInfo startInfo, CallbackHelper helper);
}
