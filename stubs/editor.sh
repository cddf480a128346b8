#!/bin/sh
# Stand-in for an external image editor (the program configured in the window "windowModifyProgram").
# Called as "editor.sh FILE" like an editor: it changes the picture FILE in place (inverts its
# colours and draws a frame, same format) and ends. Needs only sh and java.
[ -f "$1" ] || { echo "usage: $0 PICTURE-FILE" >&2; exit 1; }
dir=$(mktemp -d) || exit 1
trap 'rm -rf "$dir"' EXIT
cat > "$dir/Editor.java" <<'JAVA'
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class Editor {
	public static void main(String[] args) throws Exception {
		File f = new File(args[0]);
		BufferedImage in = ImageIO.read(f);
		if (in == null) throw new Exception("not a picture: " + f);
		BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < in.getHeight(); y++)
			for (int x = 0; x < in.getWidth(); x++)
				out.setRGB(x, y, ~in.getRGB(x, y) & 0xFFFFFF);
		Graphics2D g = out.createGraphics();
		g.setColor(Color.RED);
		g.drawRect(0, 0, in.getWidth() - 1, in.getHeight() - 1);
		g.dispose();
		String name = f.getName().toLowerCase();
		String format = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
		if (!ImageIO.write(out, format, f)) ImageIO.write(out, "jpg", f);
	}
}
JAVA
"${JAVA_HOME:+$JAVA_HOME/bin/}java" "$dir/Editor.java" "$1"
