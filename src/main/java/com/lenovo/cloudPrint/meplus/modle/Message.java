package com.lenovo.cloudPrint.meplus.modle;

/** One message of a conversation with a device: its text and whether it came in. */
public class Message {
	private boolean received;
	private String text;

	public boolean getReceived() {
		return received;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
