/*
 * Contract for items of a publish screen: each reports one of the type constants and writes its
 * own content into a shared XmlSerializer.
 */
package com.calnotec.shequtong.widget;

import org.xmlpull.v1.XmlSerializer;

public interface GoPublishElement {

	public static final int ELEMENT_TYPE_TEXT = 1;
	public static final int ELEMENT_TYPE_PHOTO = 2;
	public static final int ELEMENT_TYPE_DAY = 3;

	public int getElementType();
	
	public void xmlSerializerNotesData(XmlSerializer xmlSerializer) throws Exception;
}
