package app.command;

import com.mitevo.phoenix.commands.Command;

public interface CommandSink {
   /**
    * Results come back only through each command's callback, never as a return value.
    */
   void submit(Command... commands);
}
