/*
 * Shows a message in an undecorated, non-modal, always-on-top dialog and disposes it after the
 * given delay on a background thread. The constructor leaves the dialog hidden, so the caller has
 * to make it visible.
 */
package pm.utilities;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PM_ToastMessage extends JDialog {

   int miliseconds;

   public PM_ToastMessage(JFrame parent, String msg, int miliseconds) {
      super();

      this.miliseconds = miliseconds;

      setUndecorated(true);

      getContentPane().setLayout(new BorderLayout(0, 0));
      setModal(false);

      JPanel panel = new JPanel();
      getContentPane().add(panel, BorderLayout.CENTER);

      JLabel label = new JLabel("");
      label.setText(msg);
      int fontSize = 20;
      label.setFont(new Font("Dialog", Font.BOLD, fontSize));

      // Only the size counts here: the location is replaced below, but the position calculation
      // reads getSize().
      setBounds(100, 100, label.getPreferredSize().width + 20, fontSize + 50);

      setAlwaysOnTop(true);

      // parent must not be null; only its width and height are used, not its position.
      Rectangle frameRect = parent.getBounds();
      int translateY = ((frameRect.height / 2) - (this.getSize().height / 2));
      // The vertical offset is 1.5 times the centered one, e.g. parent height 600 and dialog
      // height 70 give 265, then 397.
      translateY = translateY + (translateY / 2);
      int translateX = ((frameRect.width / 2) - (this.getSize().width / 2));

      this.setLocation(translateX, translateY);

      panel.add(label);

      setVisible(false);

      // schliesst den Dialog nach 'miliseconds'
      Thread thread = new Thread() {
            public void run() {
               try {
                  Thread.sleep(PM_ToastMessage.this.miliseconds);
                  PM_ToastMessage.this.dispose();
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }
         };
      thread.start();
   }

   public void stop() {
      setVisible(false);
   }
}
