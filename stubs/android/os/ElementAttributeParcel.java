/*
 * Stand-in for the phone platform's ElementAttributeParcel, which stock Android lacks: one AVRCP
 * element attribute (its id, the byte length of its text and the text).
 */
package android.os;

public class ElementAttributeParcel {
	public int mAttr;
	public short mLen;
	public String mValue;
}
