package unnamed;

import java.util.Hashtable;

import cn.jalbevik.spacetime.control.GameControl;

/**
 * A player on the map (kind 1): the hero, other players and the entries of the character list.
 * The look is layered: base body, worn body, head, legs, weapon and emblem, each an
 * Animation[state][direction] built by loadAnimations from the look ids; updateSprites picks the
 * sprites of the current state and direction.
 */
public class Player extends Actor {
    /** Loaded animations by path; actors get copies. */
    private static final Hashtable templates = new Hashtable();

    public byte job;
    public byte gender;
    public short weaponId;
    public short weaponEffectId;
    public short headId;
    public short bodyId;
    public short legId;
    public short emblemId;

    public Animation[][] baseAnimations;
    public Animation[][] bodyAnimations;
    public Animation[][] headAnimations;
    public Animation[][] legAnimations;
    public Animation[][] weaponAnimations;
    public Animation[][] emblemAnimations;
    public Animation[] weaponEffectAnimations;
    public Animation[][] ghostSprites;

    /** Emblem layer; its frame layer 1 puts it behind the body. */
    public Animation emblemSprite;
    public Animation bodySprite;
    public Animation headSprite;
    public Animation legSprite;
    public Animation weaponSprite;
    public Animation weaponEffectSprite;
    public Animation topSprite;
    public Animation playerHitEffect;
    public Animation monsterHitEffect;
    public Animation dyingAnimation;
    public Animation stopEffect;
    public Animation focusEffect;
    public Animation motion = new Animation();

    public int raceCode;
    public byte team;
    public byte pkMode;
    public short duelId;
    /** -1 when not married. */
    public byte spouseFlag = -1;
    public boolean flying;
    public boolean ghost;
    public boolean silenced;
    public boolean stopping;
    public boolean recovering;
    public boolean focused;
    public boolean forceCast;
    public boolean autoAttack;
    public boolean isTarget;
    public boolean marked;
    public boolean locked;
    public boolean online;
    public int exp;
    public int maxExp = 1;
    public int rank;
    public int energy;
    public int maxEnergy;
    public int duelPoints;
    public int rideTicks;
    public int hurtState;
    public int runTicks;
    public int pendingAction;
    public int vanishTicks = -1;
    public int waitTicks;
    public int hitTicks;
    public int motionState;
    public byte chargeState;
    public byte chargeStepX;
    public byte chargeStepY;
    public short velocityX;
    public short velocityY;
    public int value;
    public String info;

    public Player() {
        this.vanishTicks = -1;
    }

    private static Animation template(String path) {
        Animation anim = (Animation) templates.get(path);
        if (anim == null) {
            anim = GameControl.getInstance().animations.load(path);
            templates.put(path, anim);
        }
        return anim.copy();
    }

    /**
     * Fills one layer from /action/<part>/<id>_<gender>_<state>_<direction>.d; id 0 leaves the
     * layer empty.
     */
    private void loadLayer(Animation[][] layer, String part, int id) {
        for (int st = 0; st < 3; ++st) {
            for (int dir = 0; dir < 4; ++dir) {
                layer[st][dir] = id == 0 ? null : template(new StringBuffer("/action/").append(part).append('/').append(id).append('_').append(this.gender).append('_').append(st).append('_').append(dir).append(".d").toString());
            }
        }
    }

    /**
     * Rebuilds every layer from the job, gender and look ids. The base body is
     * /action/body/<job>_<gender>_<state>_<direction>.d and the weapon effect
     * /action/weaponfx/<id>_<direction>.d.
     */
    public final void loadAnimations() {
        if (this.baseAnimations == null) {
            this.baseAnimations = new Animation[3][4];
        }
        if (this.bodyAnimations == null) {
            this.bodyAnimations = new Animation[3][4];
        }
        if (this.headAnimations == null) {
            this.headAnimations = new Animation[3][4];
        }
        if (this.legAnimations == null) {
            this.legAnimations = new Animation[3][4];
        }
        if (this.weaponAnimations == null) {
            this.weaponAnimations = new Animation[3][4];
        }
        if (this.emblemAnimations == null) {
            this.emblemAnimations = new Animation[3][4];
        }
        if (this.weaponEffectAnimations == null) {
            this.weaponEffectAnimations = new Animation[4];
        }
        for (int st = 0; st < 3; ++st) {
            for (int dir = 0; dir < 4; ++dir) {
                this.baseAnimations[st][dir] = template(new StringBuffer("/action/body/").append(this.job).append('_').append(this.gender).append('_').append(st).append('_').append(dir).append(".d").toString());
            }
        }
        this.loadLayer(this.bodyAnimations, "armor", this.bodyId);
        this.loadLayer(this.headAnimations, "head", this.headId);
        this.loadLayer(this.legAnimations, "leg", this.legId);
        this.loadLayer(this.weaponAnimations, "weapon", this.weaponId);
        this.loadLayer(this.emblemAnimations, "emblem", this.emblemId);
        for (int dir = 0; dir < 4; ++dir) {
            this.weaponEffectAnimations[dir] = this.weaponEffectId == 0 ? null : template(new StringBuffer("/action/weaponfx/").append(this.weaponEffectId).append('_').append(dir).append(".d").toString());
        }
        if (this.playerHitEffect == null) {
            this.playerHitEffect = template("/action/hit1.d");
        }
        if (this.monsterHitEffect == null) {
            this.monsterHitEffect = template("/action/hit2.d");
        }
        if (this.topSprite == null) {
            this.topSprite = template("/action/skill/28.d");
        }
        this.sprites = this.baseAnimations;
        this.updateSprites();
    }

    /**
     * Points the current sprites at the animations of the current state and direction. States
     * above 2 (dying, dead) keep the standing sprites; a ghost uses ghostSprites for its body.
     */
    public final void updateSprites() {
        if (this.baseAnimations == null) {
            return;
        }
        int st = this.state <= 2 && this.state >= 0 ? this.state : 0;
        int dir = this.direction & 3;
        this.sprite = this.ghostSprites != null && this.ghostSprites[st][dir] != null ? this.ghostSprites[st][dir] : this.baseAnimations[st][dir];
        this.bodySprite = this.bodyAnimations[st][dir];
        this.headSprite = this.headAnimations[st][dir];
        this.legSprite = this.legAnimations[st][dir];
        this.weaponSprite = this.weaponAnimations[st][dir];
        this.emblemSprite = this.emblemAnimations[st][dir];
        this.weaponEffectSprite = st == 2 ? this.weaponEffectAnimations[dir] : null;
    }

    /**
     * Advances a charge: each call moves the sprite by one third of the distance until
     * chargeState runs out.
     */
    public final void advanceCharge() {
        if (this.chargeState > 0) {
            this.pixelX += this.chargeStepX;
            this.pixelY += this.chargeStepY;
            --this.chargeState;
        }
    }

    public final void stopRunning() {
        this.running = false;
        this.runTicks = 0;
    }

    /** Ends riding locally; the server is told by the caller. */
    public final void stopRiding() {
        this.riding = false;
        this.rideTicks = 0;
    }

    /** PK mode 3 marks an outlaw. */
    public final boolean isOutlaw() {
        return this.pkMode == 3;
    }

    public final boolean isMarried() {
        return this.spouseFlag >= 0;
    }

    /** Dying or dead (and not a soul): the body cannot walk. */
    public final boolean isFrozen() {
        return (this.state == 3 || this.state == 4) && this.ghostSprites == null;
    }

    /** Sliding or charging: no new step is taken. */
    public final boolean isLocked() {
        return this.waitTicks > 0 || this.chargeState > 0;
    }

    public final boolean isSkillLocked() {
        return this.silenced;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    /** A placeholder row (level -1). A dead player or a grave (state 3 or 4) can still be robbed. */
    public final boolean isInactive() {
        return this.level < 0;
    }

    public final boolean isHero() {
        return this == GameControl.getInstance().player;
    }
}
