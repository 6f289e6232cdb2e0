/*
 * Copies pending commands from native code into a buffer sized once by GetQueueSize and walks it.
 * Values below 100 or from 300 up advance one slot; the others go to CommandParser.parse, whose
 * return is the next index.
 */
package net.talveren.android.pf.greeapp57203a;

public class CommandQueue 
{
	public static native int GetQueueSize();
	public static native int GetCommandSize(int[] commands);

	int queueSize = GetQueueSize();
	int commandCount;
	int[] commands = new int[queueSize];

	CommandQueue() {}

	final void processCommands()
	{
		int i;

		commandCount = GetCommandSize(commands);
		for (i = 0; i < commandCount;)
		{
			int command;
			command = commands[i];
			if (command == 1) 
			{
				i++;
				continue;
			}
			else if (command < 100 || command >= 300)
			{
				i++;
				continue;
			}
			/* 
			 *	command キューは実装済みパケットのみ処理 
			 */
			i = CommandParser.parse(commands, i);
		}
	}
}
