package edu.fendabex.moves.qrtda.elements.misc;

import java.awt.Dimension;

/**
 * Camera view sizes beyond the library's standard ones: those of a HERO4 camera.
 */
public class QRWebcamResolutions
{
    /** 1440p, 4:3 */
    public static final Dimension R1440_43 = new Dimension(1920, 1440);

    public static final Dimension[] HERO4_RESOLUTIONS = {
        new Dimension(3840, 2160),
        new Dimension(2704, 2028),
        new Dimension(2704, 1520),
        R1440_43,
        new Dimension(1920, 1080),
        new Dimension(1280, 960),
        new Dimension(1280, 720),
        new Dimension(848, 480)
    };
}
