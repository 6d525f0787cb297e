package edu.fendabex.moves.qrtda.elements.misc;

import edu.fendabex.moves.qrtda.elements.QRFlowLink;

/**
 * Told when an element becomes ready, or stops being ready, to pass data.
 */
public interface ReadyListener
{
    void setReady(QRFlowLink<?, ?> link, boolean ready);
}
