package com.alsara.core.msn;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * An <code>MSN Message</code> 至少可以是最普遍的 MSN 文字聊天訊息，
 * 此 <code>class</code> 支援 plain text, typer 和 initial e-mail notifier.
 */
public class MsnMessage {
	private final static Logger logger = Logger.getLogger(MsnMessage.class);

	/**
	 * <code>message headers</code> <code>Object</code>。
	 */
	private Properties headers;
	
	/**
	 * <code>message body</code> <code>String</code>。
	 * <code>MSG</code> <code>String</code> 中最後一個沒有被分析的段落就是 <code>message body</code> 。
	 */
	private String body;
	
	/**
	 * 這個 <code>MsnMessage</code> 的類型代號：0 <code>text/plain</code>, 1 <code>text/x-msmsgscontrol</code>,
	 * 2 <code>text/x-msmsgsprofile</code>, 3 <code>text/x-msmsgsinvite</code>,
	 * 4 <code>text/x-msmsgsinitialemailnotification</code>, 5 <code>application/x-msnmsgrp2p</code>,
	 * 6 nudge (<code>text/x-msnmsgr-datacast</code>), -1 unknown。
	 */
	private int type;
	
	/**
	 * Defaults for messages built locally; parsing a text/plain message overwrites them.
	 */
	private String color = "8000";
	private String fontName = "Microsoft Sans Serif";
	private String effects;

	public MsnMessage() {}

	/**
	 * Type stays 0, so toBytes sends this message as plain text with the given body.
	 */
	public MsnMessage(final String message) {
		body = message;
	}

	/**
	 * 取得這個 <code>MsnMessage</code> 的類型。
	 *
	 * @return 類型代號。
	 */
	public final int getType() {
		return type;
	}

	/**
	 * 取出這個 <code>MsnMessage</code> 指定的 <code>headers</code> 值。
	 *
	 * @param key header 名稱。
	 */
	public final String getHeader(final String key) {
		// Valid only after parseMessage; headers stays null until then.
		return headers.getProperty(key);
	}

	/**
	 * Parse a <code>MsnMessage</code> 的 <code>String</code>.
	 */
	public final void parseMessage(final String str) {
		// Headers end at the first blank line; a string without "\r\n\r\n" throws
		// StringIndexOutOfBoundsException at the substring below.
		final int messageBody = str.indexOf("\r\n\r\n");
		String content = str.substring(0,messageBody);

		/*
		 * Get headers.
		 */
		this.headers = new Properties();
		// Properties accepts ':' as a key separator, so each "Name: value" header line becomes one
		// entry.
		ByteArrayInputStream bis = new ByteArrayInputStream(content.getBytes());
		try { headers.load(bis); } catch (IOException ie) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(MsnMessage.logger),ie,2));
		}

		/*
		 * Find MIME content.
		 */
		final String contentField = headers.getProperty("Content-Type");

		/*
		 * Try the easy case (typing notification).
		 */
		if(contentField.startsWith("text/x-msmsgscontrol")) {
			/*
			 * Body not needed for x-msmsgscontrol 的事件。
			 */
			this.type = 1; // Typing notification.
		} else if(contentField.startsWith("text/x-msmsgsprofile")) {
			/*
			 * Body not needed for profile 的 events.
			 */
			this.type = 2; // Profile.
		} else if(contentField.startsWith("text/x-msmsgsinitialemailnotification")) {
			/*
			 * Body not needed for inbox notification 的 events.
			 */
			this.type = 4;
		} else if(contentField.startsWith("text/x-msmsgsinvite")) {
			/*
			 * Body not kept for invite notification 的 events.
			 */
			this.type = 3;
		} else if(contentField.startsWith("text/plain")) {
			/*
			 * Set the type.
			 */
			this.type = 0;
			String formatField = this.headers.getProperty("X-MMS-IM-Format");
			// Splitting on ';' and ' ' puts each format field on its own line, e.g. "FN=Arial;
			// EF=B; CO=0" becomes three lines Properties can read as keys.
			StringTokenizer tokenizer = new StringTokenizer(formatField == null ? "" : formatField, "; ");
			Properties formatProperties = new Properties();
			StringBuffer buffer = new StringBuffer();
			
			/*
			 * Build a correct format hearers friendly String.
			 */
			while(tokenizer.hasMoreTokens()) {
				buffer.append(tokenizer.nextToken());
				buffer.append("\r\n");
			}
			
			/*
			 * Get the X-MMS-IM-Format headers values.
			 */
			bis = new ByteArrayInputStream(buffer.toString().getBytes());
			try { formatProperties.load(bis); } catch (IOException ie) {
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(MsnMessage.logger),ie,2));
			}

			/*
			 * Get the color and pass other informations.
			 */
			this.color = formatProperties.getProperty("CO");
			// A field missing from the format header sets the value to null, replacing the
			// default.
			this.fontName = formatProperties.getProperty("FN");
			this.effects = formatProperties.getProperty("EF");

			/*
			 * Skip the two blank lines after the message headers.
			 */
			this.body = str.substring(messageBody + 4);
		} else if(contentField.startsWith("application/x-msnmsgrp2p")) {
			/*
			 * Body not needed for P2P 的 events.
			 */
			this.type = 5;
		} else if(contentField.startsWith("text/x-msnmsgr-datacast")) {
			/*
			 * Check "ID" field.
			 */
			this.body = str.substring(messageBody + 4);
			Properties content_prop = new Properties();
			// The datacast body is itself read as "Key: value" lines to find the ID.
			bis = new ByteArrayInputStream(this.body.getBytes());
			try { content_prop.load(bis); } catch (IOException ie) {
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(MsnMessage.logger),ie,2));
			}

			/*
			 * Check "ID" field to determine kind of 内容。
			 */
			int id = Integer.parseInt(content_prop.getProperty("ID"));
			// Only ID 1 counts as a nudge; a missing or non-numeric ID makes parseInt throw
			// NumberFormatException.
			if(id == 1) {
				/*
				 * Nudge.
				 */
				this.type = 6;
			} else {
				/*
				 * Unkown ID.
				 */
				this.type = -1;
			}
		} else {
			/*
			 * We don't know this type, set the body as unknow 内容。
			 */
			this.type = -1;
			// Unknown types keep the whole raw string, headers included, as the body.
			this.body = str;
		}
	}
	
	/**
	 * Produces the header layout parseMessage reads back: FN is URL-encoded, EF and CO are written
	 * as stored, CS and PF are fixed. If encoding fails FN is left empty.
	 */
	private byte[] buildPlainBody() throws UnsupportedEncodingException {
		final StringBuffer body = new StringBuffer();
		body.append("MIME-Version: 1.0\r\n");
		body.append("Content-Type: text/plain; charset=UTF-8\r\n");
		body.append("X-MMS-IM-Format: FN=");
		try {
			body.append(URLEncoder.encode(this.fontName, "UTF-8"));
		} catch (UnsupportedEncodingException ie) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(MsnMessage.logger),ie,2));
		}

		body.append("; EF=");
		body.append(this.effects == null ? "" : this.effects);
		body.append("; CO=");
		body.append(this.color);
		body.append("; CS=0; PF=22\r\n\r\n");
		body.append(this.body);
		
		// Encoded as UTF-8 to match the charset declared in Content-Type.
		return body.toString().getBytes("UTF-8");		
		
	}

	/**
	 * 回傳這個 <code>MsnMessage</code> 的 UTF-8 位元組表示。
	 *
	 * @return MsnMessage bytes，不支援的類型為 <code>null</code>。
	 */
	public final byte[] toBytes() {
		// Only types 0 and 1 can be serialized; every other type returns null.
		try {
			switch(this.type) {
				case 0: // Instant message.
					return this.buildPlainBody();
	
				case 1: // Typing notification.
					final MsnMessage message = this;
					final StringBuffer body = new StringBuffer();
					body.append("MIME-Version: 1.0\r\n");
					body.append("Content-Type: ");
					body.append("text/x-msmsgscontrol\r\n");
					body.append("TypingUser: ");
					// For typing notifications the body holds the typing user's name.
					body.append(message.body);
					body.append("\r\n\r\n");
	
					return body.toString().getBytes("UTF-8");
	
				default: return null;
			}
		} catch (UnsupportedEncodingException ie) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(MsnMessage.logger),ie,2));
		}
		return null;		
	}
}
