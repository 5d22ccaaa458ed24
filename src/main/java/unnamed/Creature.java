package unnamed;

import cn.jalbevik.spacetime.control.GameControl;

/**
 * A monster (kind 3). defId is its definition (MonsterDef.id), category 2 a gather point; tier
 * 0 to 2 colours its name (2 = boss, drawn with spawnEffect). lootDrop is the loot bag it leaves.
 */
public class Creature extends Actor {
    /** Hit effect shared as a template; each creature plays a copy. */
    private static Animation hitTemplate;

    public short defId;
    public short category;
    public byte variant;
    public Animation[][] frames;
    public Animation animator;
    public Animation spawnEffect;
    public Animation hitEffect;
    public LootDrop lootDrop;
    public byte tier;
    public int hitTicks;
    public Animation motion = new Animation();
    public int motionState;
    public int hurtState;

    public Creature() {
        this.kind = 3;
        if (hitTemplate == null) {
            hitTemplate = GameControl.getInstance().animations.load("/action/hit1.d");
        }
        this.hitEffect = hitTemplate.copy();
    }

    /** Killed with nothing left behind. */
    public final void markDead() {
        this.dead = true;
        this.hp = 0;
        this.lootDrop = null;
    }

    /**
     * Killed and left as a loot bag: active 1 means the bag can be picked up; bagId is the
     * bag's item id.
     */
    public final void markLootable(byte active, byte bagId) {
        this.dead = true;
        this.hp = 0;
        if (this.lootDrop == null) {
            this.lootDrop = new LootDrop();
            this.lootDrop.effect = GameControl.getInstance().scene.bagEffect.copy();
        }
        this.lootDrop.id = bagId;
        this.lootDrop.active = active == 1;
    }
}
