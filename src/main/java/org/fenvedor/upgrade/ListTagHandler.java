/*
 * Lets Html text rendering show list items: each opening li writes a bullet, each closing li
 * writes a newline, and other tags are ignored.
 */
package org.fenvedor.upgrade;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
    
	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		if ("li".equals(tag)) {
			if(opening){
				output.append(" • ");
			}else{
				output.append("\n");
			}
			
		}
		
	}

}
