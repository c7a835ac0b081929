import java.io.IOException;

import javax.microedition.lcdui.Image;

class Sprite {
	public Image image = null;
	public Image[] tiles;
	int width = 0;
	int height = 0;

	Sprite() {

	}

	Sprite(String path) {
		loadImage(path);
	}

	/**
	 * Returns 0 on success or -1 on IOException; the size fields are unchanged on failure.
	 */
	public int loadImage(String path) {

		try {
			image = Image.createImage(path);
			width = image.getWidth();
			height = image.getHeight();
			return 0;

		} catch (IOException e) {
			return -1;
		}

	}

	/**
	 * Cuts the sheet into 16x16 tiles, so a 64x32 sheet gives 8. StageMap.tilesPerRow sets the
	 * tiles per row. Afterwards only the tiles are kept, while width and height still describe the
	 * whole sheet.
	 */
	public int loadTiles(String path) {
		try {
			image = Image.createImage(path);
			width = image.getWidth();
			height = image.getHeight();

			int max = (width / 16) * (height / 16);
			tiles = new Image[max];
			for (int i = 0; i < max; i++) {
				int x = i % StageMap.tilesPerRow;
				int y = i / StageMap.tilesPerRow;
				tiles[i] = Image.createImage(image, x * 16, y * 16, 16, 16, 0);
			}
			image = null;
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public void dispose() {
		image = null;
		tiles = null;
		width = height = 0;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
