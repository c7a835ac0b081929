/**
 * Holds rectangle, range and tile tests on integer pixel coordinates, with a fixed 320 by 240
 * display size. boxHitTest counts touching edges as a hit, so a 10-wide box at x 0 and a box
 * starting at x 10 collide. rangesOverlap uses strict comparisons, so ranges that only share an
 * endpoint, such as 0+10 and 10+5, do not overlap. boxContains is inclusive on all sides. The two
 * tile tests read StageMap's static event layer and GameState.wallCodes, so a level must be loaded
 * first. Both return false when x is left of or past the grid.
 */
public class Geometry {
    public int displayWidth;
    public int displayHeight;

    public Geometry() {
        this.displayWidth = 320;
        this.displayHeight = 240;
    }

    public boolean boxHitTest(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        return x2 - x1 >= -w2 && x2 - x1 <= w1 && y2 - y1 >= -h2 && y2 - y1 <= h1;
    }

    public boolean rangesOverlap(final int start1, final int length1, final int start2, final int length2) {
        return (start1 > start2 && start1 < start2 + length2) || (start1 + length1 > start2 && start1 + length1 < start2 + length2) || (start2 > start1 && start2 < start1 + length1) || (start2 + length2 > start1 && start2 + length2 < start1 + length1);
    }

    public boolean boxContains(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        return x2 >= x1 && x2 + w2 <= x1 + w1 && y2 >= y1 && y2 + h2 <= y1 + h1;
    }

    /**
     * Pixel coordinates map to 16-pixel cells. Only x is bounds-checked, so y must fall within the
     * grid's rows. A cell is open unless its event code is listed in GameState.wallCodes.
     */
    boolean isOpenTile(final int x, final int y) {
        boolean b = true;
        if (x < 0 || x / 16 >= StageMap.gridCols) {
            return false;
        }
        for (int i = 0; i < GameState.wallCodes.length; ++i) {
            if (GameState.wallCodes[i] == StageMap.eventLayer[y / 16][x / 16]) {
                b = false;
                break;
            }
        }
        return b;
    }

    boolean isTileOfType(final int x, final int y, final int type) {
        return x >= 0 && x / 16 < StageMap.gridCols && type == StageMap.eventLayer[y / 16][x / 16];
    }
}
