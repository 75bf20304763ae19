import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Transform;

/**
 * The 3D side of the game: the fighter shown on the selection screens (1000, 1002, 1006, 1009)
 * and the fight's 3D view, both drawn through one Scene3D.
 *
 * The fighters stand on a ring of radius 500 around the origin. Character.updateOffsets gives a
 * fighter at angle a offsetX = 500 sin a and offsetY = 500 cos a; it stands at (offsetY, 0,
 * offsetX) = (500 cos a, 0, 500 sin a). Turned about Y by 90 - a degrees, M3G's -Z (where a
 * camera looks) points from angle a to the centre and +Z (where a model faces) points out of the
 * ring; turned by -a, +Z points along the ring towards growing angles. The camera stands outside
 * the ring at angleCenter and looks in, which puts the fighter with the larger angle (player,
 * the flipped one) on the left.
 */
public final class GameScene {
    public static Scene3D scene;
    /**
     * One model per fighter type, loaded on first use and kept until releaseModels. Both fighters
     * of one type share it: each is posed and drawn in turn.
     */
    public static Group[] models = new Group[4];
    /**
     * The angle the camera was last placed at, so it is moved only when angleCenter changes.
     * MIN_VALUE while the scene's camera has not been placed.
     */
    private static int cameraAngle = Integer.MIN_VALUE;

    private static final int RING_RADIUS = 500;
    private static final int CAMERA_DISTANCE = 1300;
    private static final int CAMERA_HEIGHT = 100;
    /** 60 degrees, in radians as PerspectiveCameraBase.setPerspective takes it. */
    private static final float FIELD_OF_VIEW = 1.0471976F;
    private static final float NEAR_PLANE = 10.0F;
    private static final float FAR_PLANE = 3000.0F;

    /**
     * Entering a selection screen: the choice starts at the first fighter.
     */
    public static void startSelection() {
        Game.selectedFighter = new Character(0);
        prepareScene();
    }

    /**
     * Left and right step through the fighters; nextType and previousType stop at both ends.
     */
    public static void stepSelection() {
        if (KeyState.leftHeld) {
            Game.selectedFighter = Game.selectedFighter.previousType();
        }
        if (KeyState.rightHeld) {
            Game.selectedFighter = Game.selectedFighter.nextType();
        }
    }

    /**
     * The selection screen's fighter: its model standing at angle 0 facing the camera, then its
     * portrait under the title with an arrow on each side that has another fighter, and its name.
     */
    public static void renderSelection(Graphics g) {
        Character fighter = Game.selectedFighter;
        placeCamera(0);
        scene.render(g);
        drawModel(fighter.type, fighter.state.currentFrame(),
                (int) (SinCosTable.cosDegrees(0) * RING_RADIUS), (int) (SinCosTable.sinDegrees(0) * RING_RADIUS), 90.0F);
        scene.endRender();

        int centerX = GameCanvas.screenWidth >> 1;
        int portraitY = GameMenuRenderer.headerHeight + (Character.frameSprite.height >> 1);
        fighter.draw(g, centerX, portraitY, Graphics.HCENTER | Graphics.VCENTER);
        // Each arrow shows only when there is another fighter on that side.
        GameMenuRenderer.drawScrollArrows(g, centerX, portraitY, Character.frameSprite.width, !fighter.isTypeZero(), !fighter.isTypeThree());
        fighter.drawLabel(g, centerX, portraitY + (Character.frameSprite.height >> 1) + GameController.primaryFont.getLineHeight());
    }

    /**
     * The fight's 3D view: the camera at angleCenter, each fighter on its place on the ring,
     * facing along it (towards growing angles, or shrinking ones when flipped), in its animation
     * frame.
     */
    public static void renderFight(Graphics g) {
        // This builds the scene only once; after releaseModels, the next fight builds it again.
        prepareScene();
        placeCamera(Character.angleCenter);
        scene.render(g);
        drawFighter(Game.player);
        drawFighter(Game.enemy);
        scene.endRender();
    }

    /**
     * The fight is over: the game stops running it and drops the fight's images (what
     * Game.loadAssets set up, through GameController.startBattle).
     */
    public static void endMatch() {
        Game.active = false;
        Game.releaseAssets();
    }

    /**
     * Drops the models and the scene holding them; the next selection screen or fight builds them
     * again.
     */
    public static void releaseModels() {
        for (int i = 0; i < models.length; i++) {
            models[i] = null;
        }
        scene = null;
        // The next scene's camera has not been placed, so placeCamera must not skip it.
        cameraAngle = Integer.MIN_VALUE;
    }

    /**
     * Builds the scene once: the camera's projection, the default light of slot 0 turned to shine
     * straight down, and a dim white ambient light in slot 1.
     */
    private static void prepareScene() {
        if (scene != null) {
            return;
        }
        scene = new Scene3D();
        cameraAngle = Integer.MIN_VALUE;
        // The cast avoids integer division. Example: 240 by 320 gives an aspect of 0.75.
        scene.cameraNode.setPerspective(FIELD_OF_VIEW, (float) GameCanvas.screenWidth / GameCanvas.screenHeight, NEAR_PLANE, FAR_PLANE);
        // A directional light shines along its -Z; turned -90 degrees about X that points down.
        scene.lights[0].getTransform().setValues(1.0F, 0.0F, 0.0F, -1.5707964F);
        LightController fill = new LightController();
        fill.dispatchMessage("Mode:AMBIENT");
        fill.dispatchMessage("Color:1:1:1");
        fill.dispatchMessage("Intencity:0.5");
        scene.setLight(1, fill);
    }

    /**
     * Puts the camera outside the ring at angle, raised, looking at the centre. The rotation is
     * the camera node's own transform and the position the next link of its chain, so the world
     * transform turns the camera first and then moves it.
     */
    private static void placeCamera(int angle) {
        // The camera's transform is rebuilt only when the angle has changed.
        if (angle == cameraAngle) {
            return;
        }
        cameraAngle = angle;
        ChainedVector node = scene.cameraNode.getTransform();
        node.reset();
        // Example: angle 0 turns the camera 90 degrees about Y and stands it at (1300, 100, 0),
        // where its -Z points at the centre.
        node.setValues(0.0F, 1.0F, 0.0F, (90 - angle) * (float) Math.PI / 180.0F);
        node.withVector((float) (SinCosTable.cosDegrees(angle) * CAMERA_DISTANCE), CAMERA_HEIGHT,
                (float) (SinCosTable.sinDegrees(angle) * CAMERA_DISTANCE));
    }

    private static void drawFighter(Character fighter) {
        // -angle turns +Z along the ring towards growing angles; flipped fighters turn 180 degrees
        // further to face shrinking ones.
        float heading = -fighter.angle;
        if (fighter.flipped) {
            heading += 180.0F;
        }
        // offsetY goes in as x and offsetX as z, giving (500 cos a, 0, 500 sin a).
        drawModel(fighter.type, fighter.state.currentFrame(), fighter.offsetY, fighter.offsetX, heading);
    }

    /**
     * Draws the model of type standing at (x, 0, z), turned heading degrees about Y, posed at
     * frame.
     */
    private static void drawModel(int type, float frame, int x, int z, float heading) {
        Group model = loadModel(type);
        if (model == null) {
            return;
        }
        Transform pose = new Transform();
        // With post-multiplication, the model is turned about its own origin first and then moved
        // to (x, 0, z).
        pose.postTranslate(x, 0.0F, z);
        pose.postRotate(heading, 0.0F, 1.0F, 0.0F);
        // The frame is truncated to a whole frame number.
        model.animate((int) frame);
        Scene3D.graphics3D.render(model, pose);
    }

    /**
     * A model that fails to load is left out, as Game.loadAssets leaves out a background, and is
     * tried again next time.
     */
    private static Group loadModel(int type) {
        // null means the model is not loaded yet or failed before, so a failing model is tried
        // again on every draw.
        if (models[type] == null) {
            try {
                models[type] = (Group) Loader.load(new StringBuffer("/models/").append(type).append(".m3g").toString())[0];
                scene.objectGroup.addChild(models[type]);
            } catch (IOException e) {
            }
        }
        return models[type];
    }
}
