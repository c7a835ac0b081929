/**
 * Keeps a small pool of EnemyAi actors and forwards each per-frame call (hit checks, attack start,
 * spawn, update, draw, status draw) to every slot below count. The static count is reset to 1 by
 * each constructor, and the arrays are sized from it. Damage is applied in two steps:
 * checkCollision or tryHit marks a slot in pending, then dispatchAll calls takeDamage on each
 * marked slot and clears the mark, so marking must come first. spawnAll revives only slots whose
 * actor is not alive, clears their mark, and ignores negative types.
 */
public class ActorGroup {
	public static int counter;
	public static int count = 1;
	public EnemyAi[] actors;
	public boolean[] pending;
	public static boolean started = false;

	GameCanvasView game;

	public ActorGroup(GameCanvasView game) {
		this.game = game;
		count = 1;
		actors = new EnemyAi[count];
		for (int i = 0; i < count; i++) {
			actors[i] = new EnemyAi(game);
		}
		pending = new boolean[count];
	}

	void checkHitAll(int x, int y, int w, int h, int power, int facing) {
		for (int i = 0; i < count; i++) {
			actors[i].checkHit(x, y, w, h, power, facing);
		}
	}

	void startAttackAll() {
		for (int i = 0; i < count; i++) {
			actors[i].startAttack();
		}
	}

	public void spawnAll(int gridX, int gridY, int type) {
		if (type < 0)
			return;
		for (int i = 0; i < count; i++) {
			if (!actors[i].alive) {
				actors[i].spawn(gridX, gridY, type);
				pending[i] = false;
			}
		}
	}

	public void updateAll() {
		for (int i = 0; i < count; i++) {
			actors[i].update();
		}
	}

	public void drawAll() {
		for (int i = 0; i < count; i++) {
			actors[i].draw();
		}
	}

	public void drawStatusAll() {
		for (int i = 0; i < count; i++) {
			actors[i].drawStatus();
		}
	}

	void clearFlags() {
		for (int i = 0; i < count; i++) {
			actors[i].jumpHit = false;
		}
	}

	/**
	 * Stops at the first contact and marks only that actor. Reaching an actor of type 9
	 * ends the scan with false.
	 */
	boolean checkCollision(int start, int width) {
		boolean hit = false;
		for (int i = 0; i < count; i++) {
			if (actors[i].type == 9) {
				return hit;
			}
			if (actors[i].rangesOverlap(start, width, actors[i].x,
					actors[i].frameWidths[0])) {
				hit = true;
				pending[i] = true;
				break;
			}
		}
		return hit;
	}

	void dispatchAll(int dmg) {
		for (int i = 0; i < pending.length; i++) {
			if (pending[i]) {
				actors[i].takeDamage(dmg);
				pending[i] = false;
			}
		}
	}

	// Only the first actor is tested; any existing actor reports success.
	boolean tryHit(int pos, int width) {
		if (count <= 0) {
			return false;
		}
		if (actors[0].inAttackRange(pos, width)) {
			pending[0] = true;
		}
		return true;
	}
}
