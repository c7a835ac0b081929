/**
 * Keeps a fixed pool of ten Projectile objects, all created when the pool is built and reused
 * rather than reallocated. spawn sets up the first inactive slot; when all ten are active, the
 * request is dropped without notice. drawAll, updateAll and clearAll visit every slot, active or
 * not. collect calls activate on each slot in index order and returns the first positive result.
 * Later slots are then not asked, and 0 means no slot gave a positive value.
 */
public class EffectPool {
    GameCanvasView game;
    public Projectile[] slots;
    public int slotCount;

    public EffectPool(final GameCanvasView game) {
        this.game = game;
        this.createSlots();
    }

    void createSlots() {
        this.slotCount = 10;
        this.slots = new Projectile[this.slotCount];
        for (int i = 0; i < this.slotCount; ++i) {
            this.slots[i] = new Projectile(this.game);
        }
    }

    public void spawn(final int x, final int y, final Sprite sprite, final int dir, final boolean label, final int col, final int row, final int value) {
        for (int i = 0; i < this.slotCount; ++i) {
            if (!this.slots[i].active) {
                this.slots[i].setup(x, y, sprite, dir, label, col, row, value);
                break;
            }
        }
    }

    /**
     * drawAll calls each slot's draw, and updateAll calls each slot's update.
     */
    public void drawAll() {
        for (int i = 0; i < this.slotCount; ++i) {
            this.slots[i].draw();
        }
    }

    public void updateAll() {
        for (int i = 0; i < this.slotCount; ++i) {
            this.slots[i].update();
        }
    }

    public int collect(final boolean useAction) {
        for (int i = 0; i < this.slotCount; ++i) {
            final int activate = this.slots[i].activate(useAction);
            if (activate > 0) {
                return activate;
            }
        }
        return 0;
    }

    public void clearAll() {
        for (int i = 0; i < this.slotCount; ++i) {
            this.slots[i].reset();
        }
    }
}
