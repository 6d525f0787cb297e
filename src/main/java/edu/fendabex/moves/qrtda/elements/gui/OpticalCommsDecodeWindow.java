package edu.fendabex.moves.qrtda.elements.gui;

import com.tinkerpop.pipes.util.Pipeline;

import edu.fendabex.moves.qrtda.TdaEnvironment;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Shows the camera frames of an optical comms pipeline. OpticalCommsImageReceiver draws each frame
 * into the video holder.
 *
 */
public class OpticalCommsDecodeWindow extends JFrame
{
   /**
    * Opens the window next to the window showing the pipeline.
    *
    * @param env
    * @param pipeline
    * @return the window
    */
   public static OpticalCommsDecodeWindow show(TdaEnvironment env, Pipeline pipeline)
   {
      OpticalCommsDecodeWindow win = new OpticalCommsDecodeWindow();
      win.setLocationRelativeTo(env.getImagePanel(pipeline));
      win.setVisible(true);
      return win;
   }

   private OpticalCommsDecodeWindow()
   {
      initComponents();
      super.setSize(640, 520);
   }

   /**
    * @return the panel (BorderLayout) that shows the frames
    */
   public JPanel getVideoHolder()
   {
      return videoHolder;
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   private void initComponents()
   {
      videoHolder = new javax.swing.JPanel();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Optical Comms Decode");

      videoHolder.setLayout(new java.awt.BorderLayout());
      getContentPane().add(videoHolder, java.awt.BorderLayout.CENTER);
   }

   private javax.swing.JPanel videoHolder;
}
