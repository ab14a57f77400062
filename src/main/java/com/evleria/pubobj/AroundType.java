package com.evleria.pubobj;

/**
 * @file AroundType.java
 * @brief Data structure of multi-level type of around search.
 */

public class AroundType {
	public String m_strTypeCode = null;		// type code
	public String m_strTypeName = null;		// type name
	
	/**
	 * Both values are stored as given, and null is accepted for either.
	 */
	public AroundType( String code, String name )
	{
		m_strTypeCode = code;
		m_strTypeName = name;
	}

}
