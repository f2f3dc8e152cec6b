package app.command;

public interface CommandExecutorProvider {
   /**
    * Supplies the executor whose queue and connection callers should use.
    */
   CommandExecutor getCommandExecutor();
}
