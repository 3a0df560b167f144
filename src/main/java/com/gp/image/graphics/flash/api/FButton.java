package com.gp.image.graphics.flash.api;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Vector;

/**
 * A DefineButton2 button: the hit test shape, the records of its popup, and a link opened on
 * click.
 */
public class FButton extends FElement {

	/** records of the popup, kept across buttons until resetButtons */
	public final Vector buttons = new Vector();

	private int hitTest;
	private FActionRecord.GetURL action;

	/**
	 * The hit test shape stays where the button itself is placed, and only the popup records are
	 * moved.
	 */
	private final AffineTransform identity = new AffineTransform();
	private final AffineTransform popupMatrix = new AffineTransform();

	public void init(int id) throws IOException {
		init(id, null);
	}

	/** the shape that reacts to the mouse */
	public void setHitTest(int id) {
		hitTest = id;
		touch();
	}

	public void addButton(FButtonRecord record) {
		buttons.addElement(record);
	}

	public void resetButtons() {
		buttons.removeAllElements();
	}

	/** the link opened when the button is clicked; no action with a null url */
	public void setAction(String url, String target) {
		if (url == null) {
			action = null;
		} else {
			action = new FActionRecord.GetURL();
			action.setURL(url, target);
		}
	}

	/**
	 * Writes the body with the popup records moved to (x, y) in pixels.
	 */
	public void done(int x, int y) throws IOException {
		os.writeUI8(0); // not tracked as menu
		// The action offset is patched here once the length of the records is known.
		int offsetPos = os.getPosition();
		os.writeUI16(0); // action offset

		// The depth grows with the number of popup records; for example, 3 records put the hit
		// test at depth 6.
		new FButtonRecord(FButtonRecord.HIT_TEST, hitTest, buttons.size() + 3).writeTo(os, identity);
		popupMatrix.setToTranslation(x, y);
		for (int i = 0; i < buttons.size(); i++)
			((FButtonRecord) buttons.elementAt(i)).writeTo(os, popupMatrix);
		os.writeUI8(0); // end of records

		// Without an action the offset field stays 0, which means the button has no action
		// conditions.
		if (action != null) {
			// counted from the offset field itself
			os.setUI16At(offsetPos, os.getPosition() - offsetPos);
			// This is the only condition, so its own offset to a next condition is 0.
			os.writeUI16(0); // last condition
			os.writeUI8(0x08); // over down to over up: released on the button
			os.writeUI8(0x00);
			action.writeTo(os);
			os.writeUI8(0); // end of actions
		}
		done();
	}
}
