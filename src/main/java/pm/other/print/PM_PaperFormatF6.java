package pm.other.print;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import pm.utilities.PM_Interface;

/**
 * Diese Klasse enthält alle Informationen über das Drucken von 6 Bildern.
 * <ul>
 * <li>Drucken ist 3 Reihen ( Reihe1 Bild1+Bild2 / Reihe2 Bild3+Bild4 /
 * Reihe3 Bild5+Bild6 )
 * </ul>
 */

public class PM_PaperFormatF6 extends PM_PaperFormat implements PM_Interface {

    public void init(PM_PmPrinter pmP) {
        super.init(pmP);
        

        // einstellen als 6 Pictures Papier / Picture einbinden 
        createAllePictureDrucken(6);

        // gesamt Papier wird gedrittelt und dann Verteilen auf alle Drucken
        setAllePapierBereiche();
        setAlleHilfslinien();
    } // end init -------------------------------------------------------------


    // Hilfslinien ------------------------------------------------------------
    // jede Klasse entscheidet wie es aussieht
    private void setAlleHilfslinien() {
        Rectangle2D ges = drucker.getPapierBereichGesamt();

        // Linie 1 : horizontal
        Line2D.Double d;
        // The horizontal lines sit at one and two thirds of the height, the same row borders h and
        // 2h used for the picture areas; the vertical line at half the width is the column border
        // b.
        d = new Line2D.Double(ges.getX(), papierGesY + papierGesH / 3, ges
                .getWidth(), papierGesY + papierGesH / 3);
        hilfsLinien.add(d);

        // Linie 2 : horizontal
        d = new Line2D.Double(ges.getX(), papierGesY + papierGesH * 2 / 3, ges
                .getWidth(), papierGesY + papierGesH * 2 / 3);
        hilfsLinien.add(d);

        // Linie 3 : vertikal
        d = new Line2D.Double(papierGesX + papierGesB / 2, ges.getY(),
                papierGesX + papierGesB / 2, ges.getHeight());
        hilfsLinien.add(d);
    }

    private void setAllePapierBereiche() {
        // Two columns by three rows; index = row * 2 + column, so even indices are on the left.
        // With width 600 and height 900 each cell is 300 by 300, and index 3 starts at (X + 300, Y
        // + 300).
        double b = papierGesB / 2;
        double h = papierGesH / 3;
        Rectangle2D.Double r;

        // Reihe 1
        r = new Rectangle2D.Double(papierGesX, papierGesY, b, h);
        allePictureDrucken[0].setPapierBereich(r);

        r = new Rectangle2D.Double(papierGesX + b, papierGesY, b, h);
        allePictureDrucken[1].setPapierBereich(r);

        // Reihe 2
        r = new Rectangle2D.Double(papierGesX, papierGesY + h, b, h);
        allePictureDrucken[2].setPapierBereich(r);

        r = new Rectangle2D.Double(papierGesX + b, papierGesY + h, b, h);
        allePictureDrucken[3].setPapierBereich(r);

        // Reihe 3
        r = new Rectangle2D.Double(papierGesX, papierGesY + h + h, b, h);
        allePictureDrucken[4].setPapierBereich(r);

        r = new Rectangle2D.Double(papierGesX + b, papierGesY + h + h, b, h);
        allePictureDrucken[5].setPapierBereich(r);
    }
    
} // end class
