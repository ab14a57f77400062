package com.evleria.specialtopic.protocol;

/** Told how a MNImageDataProvider request goes: progress, answer, error, cancel, end. */
public interface MNNetDataCallBack {
	void onNetDataFinished(Requestor requestor);

	void onNetProcess(Requestor requestor, Responsor responsor, int currentNum, int totalNum);

	void onNetDataReceived(Requestor requestor, Responsor responsor);

	void onNetDataError(Requestor requestor, Responsor responsor);

	void onNetCanceled(Requestor requestor);
}
