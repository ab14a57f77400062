/*
 * Names three fee actions, each followed by its failure and success outcome.
 */
package com.evleria.fee;

public enum FeeOperation {
	/**
	 * 试用
	 */
	TRIAL, TRIAL_FAIL, TRIAL_SUCCESS,
	/**
	 * 购买
	 */
	BUY, BUY_FAIL, BUY_SUCCESS,
	/**
	 * 取消订购
	 */
	UNSUBSCRIBE, UNSUBSCRIBE_FAIL, UNSUBSCRIBE_SUCCESS,
}
