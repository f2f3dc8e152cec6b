/*
 * Runs commands off the main thread and reports back on it. Each submit call starts a new thread
 * that runs its batch in order over the shared connection. Each result or exception is posted
 * through a Handler to the command's callback, and is dropped when the callback is null. Separate
 * submit calls run on separate threads, so their commands have no fixed order against each other.
 */
package app.command;

import android.os.Handler;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.utils.Communication;

public class AsyncCommandSink implements CommandSink {
   private final Handler mainHandler;
   private final Communication connection;

   public AsyncCommandSink(Communication connection) {
      // A Handler made without a Looper argument binds to the constructing thread's Looper, so the
      // sink must be created on a thread that has one.
      this.mainHandler = new Handler();
      this.connection = connection;
   }

   private void runCommand(Command command) {
      try {
         Object result = command.runCommand(this.connection);
         if (command.getCallback() != null) {
            this.mainHandler.post(() -> deliverResult(command, result));
         }
      } catch (Exception exception) {
         if (command.getCallback() != null) {
            this.mainHandler.post(() -> deliverError(command, exception));
         }
      }

   }

   private void runAll(Command[] commands) {
      int count = commands.length;

      for(int i = 0; i < count; ++i) {
         this.runCommand(commands[i]);
      }

   }

   private static void deliverResult(Command command, Object result) {
      command.getCallback().onResult(result);
   }

   private static void deliverError(Command command, Exception exception) {
      command.getCallback().onError(exception);
   }

   @Override
   public void submit(Command... commands) {
      (new Thread(() -> this.runAll(commands))).start();
   }
}
