/*
 * Builds a token from a response string by handing it to the Token superclass constructor.
 */
package com.evleria.weibo;

public class RequestToken extends Token{

    public RequestToken(String res){
		super(res);
	}
}
