/*
 * Splits a received protocol line into a three-letter command name, an optional numeric
 * transaction id and space-separated arguments. Names listed in commandNames take their arguments
 * straight after the name. For all other names, the token after the name is read as the
 * transaction id.
 */
package com.alsara.core.msn;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * A command parsed from a protocol string received from the server.
 */
public class ParsedCommand extends MsnCommand {
	/**
	 * Commands whose arguments follow the command name without a transaction id.
	 */
	private static HashMap commandNames = new HashMap();
	
	static {
		commandNames.put("BLP", "BLP");
		commandNames.put("BPR", "BPR");
		commandNames.put("BYE", "BYE");
		commandNames.put("FLN", "FLN");
		commandNames.put("GTC", "GTC");
		commandNames.put("JOI", "JOI");
		commandNames.put("LSG", "LSG");
		commandNames.put("LST", "LST");
		commandNames.put("MSG", "MSG");
		commandNames.put("NLN", "NLN");
		commandNames.put("OUT", "OUT");
		commandNames.put("PRP", "PRP");
		commandNames.put("QNG", "QNG");
		commandNames.put("RNG", "RNG");
		commandNames.put("UBX", "UBX");
	}
	
	private ParsedCommand(String commandName) {
		super(commandName);
	}
	
	public static ParsedCommand parse(String commandString) {
		ParsedCommand command;
		String commandName;
		int spaceIndex;
		
		// A line shorter than three characters becomes a command named by the whole line, with no
		// id or arguments.
		if(commandString.length() < 3) return new ParsedCommand(commandString);
		commandName = commandString.substring(0, 3);
		command = new ParsedCommand(commandName);
		
		// commands that carry no transaction id
		if(commandNames.containsKey(commandName)) {
			command.addArguments(commandString.substring(Math.min(4, commandString.length())));
			return command;
		} else {
			// The search starts at index 4, past the name and its space. "USR 5" gives id 5 with
			// no arguments, and "USR 5 OK x" gives id 5 with the arguments [OK, x]. A non-numeric
			// id throws NumberFormatException.
			if((spaceIndex = commandString.indexOf(' ', 4)) == -1) {
				command.setTransactionId(Integer.parseInt(commandString.substring(4)));
				return command;
			}
			command.setTransactionId(Integer.parseInt(commandString.substring(4, spaceIndex)));
			command.addArguments(commandString.substring(spaceIndex + 1));
			return command;
		}
	}
	
	private void addArguments(String argumentStr) {
		// StringTokenizer skips repeated spaces, so no empty arguments are added.
		StringTokenizer tokens = new StringTokenizer(argumentStr, " ");
		while(tokens.hasMoreTokens()) arguments.add(tokens.nextToken());
	}
}
