package com.cisco.p3.apps.reporter.look.presentation;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Chart part of a look: whether the chart is shown, and its style sheet (a Velocity script).
 */
public class ChartLook
{
    private boolean isShow = false;
    private String css = "";

    public final boolean isShow()
    {
        return isShow;
    }
    public final void setShow(boolean isShow)
    {
        this.isShow = isShow;
    }
    public final String getCss()
    {
        return css;
    }
    public final void setCss(String css)
    {
        this.css = css;
    }

    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
