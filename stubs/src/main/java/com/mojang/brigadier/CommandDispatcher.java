// Stand-in for brigadier's CommandDispatcher: registered literal commands, parsed word by word and
// run when the source meets each word's requirement.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
        return command;
    }

    public Map<String, LiteralArgumentBuilder<S>> getRoots() {
        return roots;
    }

    /**
     * Only literal words split on whitespace are matched here; brigadier also parses argument
     * nodes and reports where parsing failed.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> node = roots.get(words[0]);
        for (int i = 1; node != null && i < words.length; i++) {
            if (!node.getRequirement().test(source)) break;
            String word = words[i];
            List<LiteralArgumentBuilder<S>> children = node.getChildren();
            node = children.stream().filter(c -> c.getLiteral().equals(word)).findFirst().orElse(null);
        }
        if (node == null || !node.getRequirement().test(source) || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
