// Stand-in for Brigadier's CommandSyntaxException, not the real class: see README.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
