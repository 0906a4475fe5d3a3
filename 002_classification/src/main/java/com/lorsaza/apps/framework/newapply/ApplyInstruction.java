package com.lorsaza.apps.framework.newapply;

/**
 * Fills one device table from an apply context.
 */
public abstract class ApplyInstruction
{
    private final String tableName;

    protected ApplyInstruction(String tableName)
    {
        this.tableName = tableName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public abstract void apply(ApplyContext context, ApplyTarget target);
}
