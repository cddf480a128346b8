/*
 * Supplies a button and a text field that draw their tool tips as a white rounded box with a gray
 * border. Each component builds its own CustomToolTip in its constructor and hands that same
 * instance back from createToolTip. Each also remembers its tool tip text, so that disabling hides
 * the tip and enabling shows it again.
 */
package pm.utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.net.URL;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToolTip;

public class PM_ToolTip {

   public static class PM_Button extends JButton {

      private JToolTip _tooltip;

      private String toolTipText;

      public PM_Button() {
         super();
         PM_ToolTip tip = new PM_ToolTip();
         // CustomToolTip is an inner class, so it needs an enclosing PM_ToolTip instance.
         _tooltip = tip.new CustomToolTip();
         _tooltip.setComponent(this);
      }

      public PM_Button(String label) {
         super();
         PM_ToolTip tip = new PM_ToolTip();
         _tooltip = tip.new CustomToolTip();
         _tooltip.setComponent(this);

         setText(label);

         // Fixing preferred and minimum size to those of this label keeps the button from resizing
         // when its text changes later.
         setPreferredSize(getPreferredSize());
         setMinimumSize(getPreferredSize());
      }

      /** Groesse nach einem Prototyp-Text aus 'prototypLength' Zeichen */
      public PM_Button(int prototypLength) {
         super();

         PM_ToolTip tip = new PM_ToolTip();
         _tooltip = tip.new CustomToolTip();
         _tooltip.setComponent(this);

         // With a length of zero or less, no text is set and the size stays unfixed.
         if (prototypLength <= 0) {
            return;
         }

         // For example, 4 gives the text "0000", whose size becomes the fixed size; that text
         // stays on the button until replaced.
         char[] chars = new char[prototypLength];
         Arrays.fill(chars, '0');
         setText(new String(chars));

         setPreferredSize(getPreferredSize());
         setMinimumSize(getPreferredSize());
      }

      public void setIcon(String iconName) {
         // The icon edge equals the height of a button showing one space, so icon buttons match
         // text buttons in height.
         int size = new JButton(" ").getPreferredSize().height;

         Dimension iconSize = new Dimension(size, size);

         URL imgUrl = PM_Resources.getInstance().getImageURL(iconName);

         ImageIcon icon = new ImageIcon(imgUrl);
         Image image =
            icon.getImage()
            .getScaledInstance(iconSize.height, iconSize.height,
                               Image.SCALE_FAST);
         icon.setImage(image);

         setIcon(icon);

         // The preferred size becomes a square of that edge, replacing any size set by a
         // constructor.
         setPreferredSize(iconSize);
      }

      public void setText(String text) {
         super.setText(text);
      }

      public void setToolTipText(String txt) {
         super.setToolTipText(txt);
         toolTipText = txt;
      }

      public void setEnabled(boolean enabled) {
         super.setEnabled(enabled);
         // super receives null to hide the tip, while the field keeps the text for the next
         // enable.
         if (enabled) {
            super.setToolTipText(toolTipText);
         } else {
            super.setToolTipText(null);
         }
      }

      public JToolTip createToolTip() {
         return _tooltip;
      }
   }

   public static class PM_TextField extends JTextField {

      private JToolTip _tooltip;

      private String toolTipText;

      public PM_TextField() {
         super();
         PM_ToolTip tip = new PM_ToolTip();
         _tooltip = tip.new CustomToolTip();
         _tooltip.setComponent(this);
      }

      public void setToolTipText(String txt) {
         super.setToolTipText(txt);
         toolTipText = txt;
      }

      public void setEnabled(boolean enabled) {
         super.setEnabled(enabled);
         if (enabled) {
            super.setToolTipText(toolTipText);
         } else {
            super.setToolTipText(null);
         }
      }

      public JToolTip createToolTip() {
         return _tooltip;
      }
   }

   class CustomToolTip extends JToolTip {
      public CustomToolTip() {
         setOpaque(false);
      }

      /**
       * Adds 20 pixels in each direction, e.g. 80x20 becomes 100x40; the box is drawn inset by 4
       * pixels within this area.
       */
      public Dimension getPreferredSize() {
         Dimension d = super.getPreferredSize();
         d =
            new Dimension((int) d.getWidth() + 20, (int) d.getHeight() + 20);
         return d;
      }

      public void paintComponent(Graphics g1) {
         Dimension size = getSize();

         Container parent = this.getParent();
         // Making the parent transparent lets the area outside the rounded corners show what lies
         // behind the tip.
         if (parent != null && parent instanceof JComponent) {
            JComponent jc = (JComponent) parent;
            if (jc.isOpaque()) {
               jc.setOpaque(false);
            }
         }

         Shape shape =
            new RoundRectangle2D.Float(4, 4, size.width - 1 - 8,
                                       size.height - 1 - 8, 15, 15);

         Graphics2D g2d = (Graphics2D) g1;
         g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);
         g2d.setColor(Color.WHITE);
         g2d.fill(shape);
         g2d.setColor(Color.GRAY);
         g2d.setStroke(new BasicStroke(5.0f));
         g2d.draw(shape);
         g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_DEFAULT);

         // The text comes from the component set by setComponent, so that component must be set
         // before painting; the text is drawn as a single line.
         String text = getComponent().getToolTipText();
         if (text != null) {
            FontMetrics metrics = g2d.getFontMetrics();
            int hgt = metrics.getAscent();
            int left = 10;
            // The baseline centres the ascent vertically, e.g. height 40 and ascent 12 give 26.
            int top = (getHeight() + hgt) / 2;

            g2d.setColor(Color.BLACK);
            g2d.drawString(text, left, top);
         }

         // Clearing the border keeps the default tool tip border from being drawn around the
         // rounded box.
         setBorder(null);
      }
   }
}
