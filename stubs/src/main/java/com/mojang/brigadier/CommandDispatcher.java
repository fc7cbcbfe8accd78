// Stand-in for Brigadier's CommandDispatcher, not the real class: see README.
// A line is split into words; at each level a literal is preferred over an argument, and nodes
// whose requirement fails are invisible to the source.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public void register(CommandNode<S> command) {
        root.then(command);
    }

    public int execute(String line, S source) throws CommandSyntaxException {
        String[] words = line.trim().split(" +");
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = walk(words, words.length, context);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(context);
    }

    /** What may follow the line's complete words, matching its last, partial word. */
    public List<String> getCompletionSuggestions(String line, S source) {
        String[] words = line.stripLeading().split(" ", -1);
        String partial = words[words.length - 1];
        CommandContext<S> context = new CommandContext<>(source);
        List<String> result = new ArrayList<>();
        try {
            for (CommandNode<S> child : walk(words, words.length - 1, context).getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.getType() == null) {
                    if (child.getName().startsWith(partial)) result.add(child.getName());
                } else if (child.getSuggestions() != null) {
                    result.addAll(child.getSuggestions().getSuggestions(context, new SuggestionsBuilder(partial)).join());
                }
            }
        } catch (CommandSyntaxException ignored) {
            // The words before the partial one do not parse: nothing can follow them.
        }
        return result;
    }

    private CommandNode<S> walk(String[] words, int count, CommandContext<S> context) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (int i = 0; i < count; i++) {
            node = node.child(words[i], context);
        }
        return node;
    }
}
