/*
 * Radio button with one extra String field; getValue returns null until setValue has been called.
 */
package de.evvenix.qds.view;

import android.content.Context;
import android.widget.RadioButton;

/**
 * A radio button that carries the answer value it stands for, apart from its label text.
 */
public class QDSRadioButton extends RadioButton {

	private String value;

	public QDSRadioButton(Context context) {
		super(context);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
