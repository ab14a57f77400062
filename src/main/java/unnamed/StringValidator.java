package unnamed;

/**
 * Contract for checks that accept or reject a single string value.
 */
interface StringValidator {
	
	/**
	 * 校验字符串
	 * @param str
	 * @return true:校验通过;false:校验不通过
	 */
	public boolean validate(String str );
}
