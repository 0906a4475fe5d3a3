package com.lorsaza.management;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.lanravo.vlink.VLMVersion;

public class UMVersionTest
{
    @Test
    public void versionStringsPrintMajorMinorAndBuild()
    {
        assertEquals("3.8.5 Build 59", UMVersion.getVersion());
        assertEquals("3.8.5 Build 59", new UMVersion().toString());
        assertEquals("3.8.5 Build 59", VLMVersion.getVersion());
    }
}
