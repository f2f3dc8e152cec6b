/*
 * Serializes commands over one kept-alive device connection on a single worker thread. submit
 * appends to a shared queue and wakes the worker, which takes commands in order, connects lazily
 * and runs each one. Results, errors and connection events go to the main thread through a Handler
 * and the listener. When the queue stays empty for idleWaitMillis, the worker runs a login level
 * query instead. start must run before stop; stop ends the loop, and the connection is then
 * closed.
 */
package app.command;

import android.content.Context;
import android.os.Handler;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.GetAdminMessageSettings;
import com.mitevo.phoenix.commands.GetLoginLevel;
import com.mitevo.phoenix.commands.LoginCommand;
import com.mitevo.phoenix.commands.WolfprotException;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.devicediscovery.DeviceCloser;
import com.mitevo.phoenix.utils.Communication;
import com.mitevo.phoenix.utils.ConnectionConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

public class CommandExecutor implements CommandSink {
   /**
    * Serves both as the idle wait before a login level query and as the connection timeout.
    */
   private final int idleWaitMillis;
   private Thread workerThread;
   private final CommandExecutorListener listener;
   private final Handler mainHandler;
   /**
    * FIFO queue shared by submit and the worker; it is also the monitor for wait and notify, and
    * stop takes its lock to set the flag.
    */
   private final List<Command> pendingCommands;
   /**
    * Set when an IOException drops the connection and cleared by the next successful connect,
    * which is when onReconnected is posted.
    */
   private boolean reconnectPending;
   private final Communication connection;
   /**
    * Checked by the worker loop and before posting connection events, so no lost or reconnected
    * notice goes out while stopping.
    */
   private boolean stopRequested;

   public CommandExecutor(Device device, int idleWaitMillis, CommandExecutorListener listener, Context context) {
      this.pendingCommands = new ArrayList<>();
      this.stopRequested = false;
      this.reconnectPending = false;
      this.mainHandler = new Handler();
      this.connection = new Communication(new ConnectionConfiguration().context(context).name("CommandExecutor").device(device).keepAlive(true).timeout(idleWaitMillis));
      this.listener = listener;
      this.idleWaitMillis = idleWaitMillis;
   }

   private void dispatchCommand(Command command) {
      try {
         // Connects before the first command and again after an IOException closed the connection.
         if (!this.connection.isConnected()) {
            this.connection.connect();
            // onReconnected follows only a connection loss, never the first connect.
            if (this.reconnectPending && !this.stopRequested) {
               this.reconnectPending = false;
               this.mainHandler.post(this.listener::onReconnected);
            }

            Logger.debug("Connected…");
         }

         Object result = command.runCommand(this.connection);
         if (command.getCallback() != null) {
            this.mainHandler.post(() -> deliverResult(command, result));
         }
      } catch (Exception exception) {
         if (exception instanceof WolfprotException) {
            Logger.error(exception, "WolfprotException: %s", command.getClass().getSimpleName());
            // An authorization failure of any command other than LoginCommand becomes
            // onAuthorizationRequired, and that command's own error callback is not called; a
            // failing LoginCommand falls through to its callback.
            if (((WolfprotException)exception).isAuthorizationException() && !(command instanceof LoginCommand)) {
               Logger.debug("Notifying authorization problem…");
               this.mainHandler.post(() -> this.notifyAuthorizationFailed(command));
               return;
            }
         } else if (exception instanceof IOException) {
            // Closing here makes the next command reconnect through the isConnected check above.
            DeviceCloser.close(this.connection);
            if (!this.stopRequested) {
               this.reconnectPending = true;
               this.mainHandler.post(this.listener::onConnectionLost);
            }

            Logger.error(exception, "failed…");
         } else {
            Logger.error(exception, "Unknown exception…");
         }

         // IOExceptions, other errors and LoginCommand authorization errors all still reach the
         // command's callback.
         if (command.getCallback() != null) {
            this.mainHandler.post(() -> deliverError(command, exception));
         }
      }

   }

   private Command createAdminSettingsCommand() {
      return new GetAdminMessageSettings();
   }

   private Command createLoginLevelCommand() {
      return new GetLoginLevel(null);
   }

   private static void deliverResult(Command command, Object result) {
      command.getCallback().onResult(result);
   }

   private void notifyAuthorizationFailed(Command command) {
      this.listener.onAuthorizationRequired(command);
   }

   private static void deliverError(Command command, Exception exception) {
      command.getCallback().onError(exception);
   }

   public Communication getConnection() {
      return this.connection;
   }

   public void start() {
      // A worker that a stop() has not ended yet (still in a command) finishes first, so two
      // workers never share the queue and the connection.
      Thread oldThread = this.workerThread;
      if (oldThread != null && this.stopRequested) {
         try {
            oldThread.join();
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
      }
      this.stopRequested = false;
      this.workerThread = new Thread() {
         @Override
         public void run() {
            try {
               // Always the first command run after start, also ahead of commands submitted
               // before this thread ran.
               synchronized(pendingCommands) {
                  pendingCommands.add(0, createAdminSettingsCommand());
               }

               while(!stopRequested) {
                  Command command;
                  synchronized(pendingCommands) {
                     if (pendingCommands.size() == 0) {
                        try {
                           // A notify from submit or the timeout ends the wait; stop's interrupt
                           // throws here and ends the loop.
                           pendingCommands.wait(idleWaitMillis);
                        } catch (InterruptedException interrupted) {
                           break;
                        }

                        // Nothing was submitted while waiting: poll the login level instead.
                        if (pendingCommands.size() == 0) {
                           command = createLoginLevelCommand();
                        } else {
                           // Something arrived during the wait; the next pass removes it from the
                           // head.
                           command = null;
                        }
                     } else {
                        command = pendingCommands.remove(0);
                     }
                  }

                  // Commands run outside the lock, so submit does not wait for a running command.
                  if (command != null) {
                     dispatchCommand(command);
                  }
               }

               Logger.debug("Stopping thread…");
            } finally {
               Logger.debug("Closed communication…");
               // Runs however the loop ends, so the connection is closed after every worker run.
               DeviceCloser.close(connection);
            }

         }
      };
      this.workerThread.start();
   }

   /**
    * Call only after start(), since workerThread is interrupted here; a waiting worker stops at
    * once, a running one at its next loop check.
    */
   public void stop() {
      synchronized(this.pendingCommands) {
         this.stopRequested = true;
         this.workerThread.interrupt();
      }
   }

   @Override
   public void submit(Command... commands) {
      synchronized(this.pendingCommands) {
         Collections.addAll(this.pendingCommands, commands);
         // Wakes the worker from its idle wait; it then takes the new commands in the order given.
         this.pendingCommands.notify();
      }
   }

   /**
    * Called on the main thread about login and connection state.
    */
   public interface CommandExecutorListener {
      void onAuthorizationRequired(Command command);

      void onConnectionLost();

      void onReconnected();
   }
}
