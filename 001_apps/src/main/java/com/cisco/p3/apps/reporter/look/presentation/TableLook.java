package com.cisco.p3.apps.reporter.look.presentation;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Table part of a look: whether the result table is shown.
 */
public class TableLook
{
    private boolean isShow = false;

    public final boolean isShow()
    {
        return isShow;
    }
    public final void setShow(boolean isShow)
    {
        this.isShow = isShow;
    }

    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
