package com.cisco.p3.apps.reporter.velocity;

import org.apache.velocity.VelocityContext;

/**
 * Result of a Velocity evaluation: the context used and the rendered output.
 */
public class VelocityOutcome {
    private VelocityContext context;
    private String output;
    /**
     * The context is the one passed to evaluate, so values the template set in it can be read
     * back.
     */
    public VelocityOutcome(VelocityContext context, String output) {
        this.context = context;
        this.output = output;
    }
    public VelocityContext getContext() {
        return context;
    }
    public String getOutput() {
        return output;
    }
}
