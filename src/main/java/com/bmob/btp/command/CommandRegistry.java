/*
 * Maps each CommandType to a Command class, and registering a type again replaces its class.
 * create builds a fresh instance through the no-argument constructor, and an unregistered type
 * makes create throw NullPointerException.
 */
package com.bmob.btp.command;

import com.bmob.btp.constant.CommandType;

import java.util.HashMap;
import java.util.Map;

/**
 * 命令注册
 */
public final class CommandRegistry {

	private static final Map<CommandType, Class<? extends Command>> commandMap = new HashMap<CommandType, Class<? extends Command>>(10);

	public static final void register(CommandType cmd, Class<? extends Command> commandClazz) {
		commandMap.put(cmd, commandClazz);
	}

	public static final Command create(CommandType cmd) throws InstantiationException, IllegalAccessException {
		return commandMap.get(cmd).newInstance();
	}

}
