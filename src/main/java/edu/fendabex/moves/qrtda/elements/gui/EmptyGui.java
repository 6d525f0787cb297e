package edu.fendabex.moves.qrtda.elements.gui;

import javax.swing.JPanel;

/**
 * The panel of an element that has no controls.
 */
@SuppressWarnings("serial")
public class EmptyGui extends JPanel
{
}
