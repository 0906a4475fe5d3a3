/*
 * Stand-in for the command-line parser jargs.gnu.CmdLineParser in the version the command-line tools
 * call, which can't be had: only the members they use. Options are written --long, --long=value,
 * --long value, -s or -s value; an option that takes no value is true when given. Values are kept by
 * the option's long name, so two options with the same long name share a value, and reading a value
 * leaves it in place. An option given twice, and an argument that is no option, are refused.
 */
package jargs.gnu;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers each option under its long and, when given, its short form; parse then walks the
 * arguments once and stores each value under the option's long name, where getOptionValue reads
 * it.
 */
public class CmdLineParser {

    public abstract static class OptionException extends Exception {

        private static final long serialVersionUID = 1L;

        OptionException(String message) {
            super(message);
        }
    }

    public static class UnknownOptionException extends OptionException {

        private static final long serialVersionUID = 1L;

        public UnknownOptionException(String optionName) {
            super("Unknown option '" + optionName + "'");
        }
    }

    public static class IllegalOptionValueException extends OptionException {

        private static final long serialVersionUID = 1L;

        public IllegalOptionValueException(Option option, String value) {
            super("Illegal value '" + value + "' for option --" + option.longForm());
        }
    }

    public static class DuplicateOptionException extends OptionException {

        private static final long serialVersionUID = 1L;

        public DuplicateOptionException(Option option) {
            super("Option --" + option.longForm() + " is given more than once");
        }
    }

    public abstract static class Option {

        private final String shortForm;
        private final String longForm;
        private final boolean wantsValue;

        protected Option(String shortForm, String longForm, boolean wantsValue) {
            this.shortForm = shortForm;
            this.longForm = longForm;
            this.wantsValue = wantsValue;
        }

        public String shortForm() {
            return shortForm;
        }

        public String longForm() {
            return longForm;
        }

        public boolean wantsValue() {
            return wantsValue;
        }

        public final Object getValue(String arg) throws IllegalOptionValueException {
            return wantsValue ? parseValue(arg) : Boolean.TRUE;
        }

        protected Object parseValue(String arg) throws IllegalOptionValueException {
            return arg;
        }

        public static class BooleanOption extends Option {

            public BooleanOption(String shortForm, String longForm) {
                super(shortForm, longForm, false);
            }
        }

        public static class IntegerOption extends Option {

            public IntegerOption(String shortForm, String longForm) {
                super(shortForm, longForm, true);
            }

            protected Object parseValue(String arg) throws IllegalOptionValueException {
                try {
                    return Integer.valueOf(arg);
                } catch (NumberFormatException e) {
                    throw new IllegalOptionValueException(this, arg);
                }
            }
        }

        public static class StringOption extends Option {

            public StringOption(String shortForm, String longForm) {
                super(shortForm, longForm, true);
            }
        }
    }

    private final Map<String, Option> byLongForm = new HashMap<String, Option>();
    private final Map<String, Option> byShortForm = new HashMap<String, Option>();
    private final Map<String, Object> values = new HashMap<String, Object>();

    public final Option addOption(Option option) {
        byLongForm.put(option.longForm(), option);
        if (option.shortForm() != null) {
            byShortForm.put(option.shortForm(), option);
        }
        return option;
    }

    public final Object getOptionValue(Option option) {
        return values.get(option.longForm());
    }

    public final void parse(String[] args)
            throws IllegalOptionValueException, UnknownOptionException, DuplicateOptionException {
        int i = 0;
        while (i < args.length) {
            String arg = args[i++];
            Option option;
            String value = null;
            // A lone "--" is looked up here as an option with an empty long name, so it is refused
            // as unknown, whereas jargs takes it as the end of the options.
            if (arg.startsWith("--")) {
                int eq = arg.indexOf('=');
                String name = eq < 0 ? arg.substring(2) : arg.substring(2, eq);
                option = byLongForm.get(name);
                if (option == null) {
                    throw new UnknownOptionException(arg);
                }
                if (eq >= 0) {
                    value = arg.substring(eq + 1);
                    if (!option.wantsValue()) {
                        throw new IllegalOptionValueException(option, value);
                    }
                }
            } else {
                option = arg.startsWith("-") ? byShortForm.get(arg.substring(1)) : null;
                if (option == null) {
                    throw new UnknownOptionException(arg);
                }
            }
            if (option.wantsValue() && value == null) {
                if (i == args.length) {
                    throw new IllegalOptionValueException(option, "");
                }
                value = args[i++];
            }
            if (values.containsKey(option.longForm())) {
                throw new DuplicateOptionException(option);
            }
            values.put(option.longForm(), option.getValue(value));
        }
    }
}
