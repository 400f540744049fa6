package com.ni.eseries.aa.restapiinternal;

/**
 * Placeholder for paths that are specific to an implementation and are not part of common API.
 */
public interface ResourcePaths {
    String COMMON_CLI_PATH = "cli";
    String COMMON_CLI_PARSE = "parse";
    String COMMON_CLI_COMMAND = "command";
    String COMMON_CLI_COMMAND_FILES = "command-files";
    String COMMON_CLI_OUTPUT_FILE = "output-file";
    String SYMBOL_RPC_PATH = "symrpc";
    String SYMBOL_RPC_CONFIG_PATH = "symrpc-config";
}
