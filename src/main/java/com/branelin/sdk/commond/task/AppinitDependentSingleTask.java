/*
 * SingleTask base that runs its subclass only after CmdAppinit has completed. onStart is final: it
 * checks CmdAppinit's static init flag and either forwards to onAppinitFinish or builds a client
 * error with the not-initialised code.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;

public abstract class AppinitDependentSingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {

	@Override
	protected final void onStart(StartInfo startInfo, CallbackHelper helper) {

		if(!CmdAppinit.isHadInit())
		{
			BranelinSDKError error= BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeCoreHasNotAppInit).setClientMessage("AppinitError_HadNotCall").setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT).build();
			// When onAppinitError returns true, the subclass has handled the error and the helper
			// is not failed; when it returns false, the task fails with that error.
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
