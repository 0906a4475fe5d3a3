package com.cisco.p3.apps.reporter.prefs.colors.model;

/**
 * ITreeElement is a flag interface that marks all classes that this
 * color assignment model uses as tree elements within the color
 * assignment tree.
 */
public interface ITreeElement
{
}
