// Stand-in for Brigadier's command nodes and their builders (one class here), not the real ones:
// see README. A node without a type is a literal, one with a type an argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Predicate<S> requirement = s -> true;
    private Command<S> command;
    private SuggestionProvider<S> suggestions;

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Appends even when a child of that name exists, whereas Brigadier merges a same-named child
     * into the existing one.
     */
    public CommandNode<S> then(CommandNode<S> child) {
        children.add(child);
        return this;
    }

    public CommandNode<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandNode<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public CommandNode<S> suggests(SuggestionProvider<S> suggestions) {
        this.suggestions = suggestions;
        return this;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public List<CommandNode<S>> getChildren() { return children; }
    public Command<S> getCommand() { return command; }
    public SuggestionProvider<S> getSuggestions() { return suggestions; }
    public boolean canUse(S source) { return requirement.test(source); }

    /** The child that takes this word, a literal first; an argument's value goes into the context. */
    public CommandNode<S> child(String word, CommandContext<S> context) throws CommandSyntaxException {
        for (CommandNode<S> child : children) {
            if (child.type == null && child.name.equals(word) && child.canUse(context.getSource())) return child;
        }
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command");
        // The first argument child that parses wins here, whereas Brigadier parses every relevant
        // branch and keeps the best result.
        for (CommandNode<S> child : children) {
            if (child.type == null || !child.canUse(context.getSource())) continue;
            try {
                context.put(child.name, child.type.parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error;
    }
}
