/*
 * Two kinds of checks run here: Scene3D, LightController, TransformNode and SinCosTable are built
 * directly and read through their fields, while the fighter screens are driven on the running game
 * through Phone's key presses and menu waits. The unit checks get their scene from newScene and
 * render into TARGET, which gives only a clip. They share Scene3D.graphics3D, a static target that
 * every scene binds, so each check resets or reads its camera and lights itself. The game checks
 * start from the main menu with toFightMenu, reach items with choose, and always leave through
 * quitFight in a finally block, so the next check again finds the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;

import org.junit.Test;

/**
 * The 3D scene: Scene3D, LightController, TransformNode and CameraNode through the M3G stand-in,
 * and the rules they rest on; and the fighter selection screens with the fight's 3D view, played
 * through the running game.
 */
public class Scene3DTest {
    /** Scene3D.render only asks the 2D target for its clip. */
    private static final Graphics TARGET = new Graphics() {
        public int getClipWidth() {
            return 176;
        }

        public int getClipHeight() {
            return 208;
        }
    };

    /**
     * Gives the camera a perspective (field of view 1, aspect 1, near 1, far 100) before any
     * render, so the camera checks see a set-up projection.
     */
    private static Scene3D newScene() {
        Scene3D scene = new Scene3D();
        scene.cameraNode.setPerspective(1.0f, 1.0f, 1.0f, 100.0f);
        return scene;
    }

    @Test
    public void messagesReachTheLightAndUnknownOnesAreIgnored() {
        LightController light = new LightController();
        light.dispatchMessage("Mode:AMBIENT");
        light.dispatchMessage("Color:1:0.5:0");
        light.dispatchMessage("Intencity:0.25");
        assertEquals(Light.AMBIENT, light.light.getMode());
        // The colour components are scaled to 0..255 and packed: red 1 gives 0xFF, green 0.5 gives
        // 127 or 0x7F, blue 0 gives 0x00, hence 0xFF7F00.
        assertEquals(0xFF7F00, light.light.getColor());
        assertEquals(0.25f, light.light.getIntensity(), 0.0f);

        // The correctly spelt "Intensity", the "Colour" key and the SPOT mode are all rejected, so
        // every value stays as the first three messages left it.
        light.dispatchMessage("Intensity:0.75");
        light.dispatchMessage("Mode:SPOT");
        light.dispatchMessage("Colour:0:0:0");
        assertEquals(Light.AMBIENT, light.light.getMode());
        assertEquals(0xFF7F00, light.light.getColor());
        assertEquals(0.25f, light.light.getIntensity(), 0.0f);
    }

    @Test
    public void aChainedTransformComposesWithItsParents() {
        TransformNode node = new TransformNode();
        // Sets the node's rotation with the axis (0, 1, 0) first and the angle last; withVector
        // then returns the parent that holds the translation (1, 2, 3).
        node.setValues(0.0f, 1.0f, 0.0f, (float) (Math.PI / 2));
        ChainedVector parent = node.withVector(1.0f, 2.0f, 3.0f);
        assertSame(node.parent, parent);

        // The parent's translation applies after the node's own quarter turn about Y.
        float[] m = new float[16];
        node.getWorldTransform().get(m);
        // Row-major: the point (1, 0, 0) turns to (0, 0, -1), and the parent's (1, 2, 3) then
        // moves it to (1, 2, 2).
        assertArrayEquals(new float[] { 0, 0, 1, 1, 0, 1, 0, 2, -1, 0, 0, 3, 0, 0, 0, 1 }, m, 1e-6f);
    }

    @Test
    public void theRingsSineAndCosineInEveryQuadrant() {
        // Exact at 0 degrees; elsewhere within 1e-3, covering the second quadrant (150 and 120), a
        // negative angle (-30) and the fourth quadrant (300).
        assertEquals(0.0, SinCosTable.sinDegrees(0), 0.0);
        assertEquals(1.0, SinCosTable.cosDegrees(0), 0.0);
        assertEquals(0.5, SinCosTable.sinDegrees(150), 1e-3);
        assertEquals(-0.5, SinCosTable.cosDegrees(120), 1e-3);
        assertEquals(-0.5, SinCosTable.sinDegrees(-30), 1e-3);
        assertEquals(0.5, SinCosTable.cosDegrees(300), 1e-3);
    }

    @Test
    public void cameraAndLightWorkHappensOncePerChange() {
        Graphics3D g3d = Scene3D.graphics3D;
        Scene3D scene = newScene();
        scene.setLight(1, new LightController());
        scene.render(TARGET);
        scene.endRender();
        Transform cameraTransform = new Transform();
        assertSame(((CameraNode) scene.cameraNode).camera, g3d.getCamera(cameraTransform));
        // Two lights are bound although only slot 1 was set, because slot 0 already holds a
        // LightController whose light sits in lightGroup.
        assertEquals(2, g3d.getLightCount());
        assertSame(scene.lightGroup, ((LightController) scene.lights[0]).light.getParent());

        // Nothing changed: the next frame sets neither camera nor lights again.
        g3d.setCamera(null, null);
        g3d.resetLights();
        scene.render(TARGET);
        scene.endRender();
        assertNull(g3d.getCamera(null));
        assertEquals(0, g3d.getLightCount());

        // A camera move is a change; a light put in slot 2 is not, only slot 0 counts.
        scene.cameraNode.getTransform().setVector(0.0f, 0.0f, 5.0f);
        scene.setLight(2, new LightController());
        scene.render(TARGET);
        scene.endRender();
        float[] m = new float[16];
        assertSame(((CameraNode) scene.cameraNode).camera, g3d.getCamera(cameraTransform));
        cameraTransform.get(m);
        // Element 11 of the row-major matrix is the z translation, so the setVector call shows up
        // here as 5.
        assertEquals(5.0f, m[11], 0.0f);
        assertEquals(0, g3d.getLightCount());

        scene.setLight(0, new LightController());
        scene.render(TARGET);
        scene.endRender();
        // Replacing slot 0 makes the frame bind the lights again, and the count of 3 now includes
        // the light put in slot 2.
        assertEquals(3, g3d.getLightCount());
    }

    @Test
    public void renderAndEndRenderPairUp() {
        Scene3D scene = newScene();
        Group model = new Group();
        scene.objectGroup.addChild(model);

        scene.render(TARGET);
        try {
            scene.render(TARGET);
            fail("a second render before endRender binds the target twice");
        } catch (IllegalStateException expected) {
        }
        scene.endRender();
        // endRender leaves the child with rendering disabled; the next render turns both the group
        // and the child back on.
        assertFalse(model.isRenderingEnabled());
        try {
            scene.endRender();
            fail("endRender without render releases an unbound target");
        } catch (IllegalStateException expected) {
        }

        scene.render(TARGET);
        assertTrue(scene.objectGroup.isRenderingEnabled());
        assertTrue(model.isRenderingEnabled());
        // After the "release" message, a render still pairs with its endRender without throwing.
        scene.dispatchMessage("release");
        scene.render(TARGET);
        scene.endRender();
    }

    @Test
    public void selectionStepsThroughTheFightersAndStopsAtBothEnds() throws Exception {
        toFightMenu();
        choose(19);
        Phone.waitMenu(1000);
        assertEquals(0, Game.selectedFighter.type);
        // At fighter 0 a left press (4) stays at 0; four right presses (6) go 1, 2, 3 and then
        // stay at 3.
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(0, Game.selectedFighter.type);
        for (int i = 0; i < 4; i++) {
            Phone.press(Canvas.KEY_NUM6);
        }
        assertEquals(3, Game.selectedFighter.type);
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(2, Game.selectedFighter.type);
        // Stepping back to fighter 2 loads its model, which the test waits for before leaving the
        // screen.
        Phone.waitFor(() -> GameScene.models[2] != null, 2000);

        Phone.press(Phone.FIRE);
        Phone.waitMenu(1002);
        // The opponent screen (1002) starts again at fighter 0, so one right press makes fighter 1
        // the enemy.
        assertEquals(0, Game.selectedFighter.type);
        Phone.press(Canvas.KEY_NUM6);
        try {
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> GameController.screenState == 5 && Game.active, 10000);
            assertEquals(1, GameController.fighterTwoId);
            assertEquals(1, Game.enemy.type);
        } finally {
            quitFight();
        }
    }

    @Test
    public void aFightDrawsItsSceneAndQuittingReleasesIt() throws Exception {
        toFightMenu();
        choose(20);
        Phone.waitMenu(1009);
        // Two right presses from fighter 0 make fighter 2 the player in the challenge.
        Phone.press(Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM6);
        try {
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> GameController.screenState == 5 && Game.active
                    && GameScene.models[Game.player.type] != null && GameScene.models[Game.enemy.type] != null, 10000);
            assertEquals(2, GameController.fighterOneId);
            assertEquals(2, Game.player.type);
            assertSame(GameScene.scene.objectGroup, GameScene.models[Game.player.type].getParent());
            assertSame(GameScene.scene.objectGroup, GameScene.models[Game.enemy.type].getParent());

            // The camera stands out at angleCenter and looks back at the centre.
            Transform camera = new Transform();
            assertSame(((CameraNode) GameScene.scene.cameraNode).camera, Scene3D.graphics3D.getCamera(camera));
            float[] m = new float[16];
            camera.get(m);
            // The distance comes from the x and z translation (elements 3 and 11), so dividing by
            // it gives the camera's unit direction from the centre.
            double distance = Math.sqrt(m[3] * m[3] + m[11] * m[11]);
            assertEquals(SinCosTable.cosDegrees(Character.angleCenter), m[3] / distance, 1e-3);
            assertEquals(SinCosTable.sinDegrees(Character.angleCenter), m[11] / distance, 1e-3);
            // Elements 2 and 10 are the x and z of the camera's local Z axis; they match that
            // direction, so the camera's -Z, its viewing direction in M3G, points back at the
            // centre.
            assertEquals(m[3] / distance, m[2], 1e-3);
            assertEquals(m[11] / distance, m[10], 1e-3);
        } finally {
            quitFight();
        }
        // Quitting clears the shared scene and the loaded model and ends the game's active state.
        assertNull(GameScene.scene);
        assertNull(GameScene.models[2]);
        assertFalse(Game.active);
    }

    /** The main menu's start item, with the trial counter put by the test so a fight may run. */
    private static void toFightMenu() throws Exception {
        Phone.startToMainMenu();
        Phone.toMainMenu();
        StringTable.table.put(new String(Game.keyBytes), Integer.valueOf(0));
        choose(13);
        Phone.waitMenu(13);
    }

    /** The pause menu's last item, back to the main menu. */
    private static void quitFight() throws Exception {
        // Waits for the fight screen (state 5) before the right soft key is pressed, so the press
        // opens the pause menu, 11.
        Phone.waitFor(() -> GameController.screenState == 5, 10000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitMenu(11);
        choose(0);
        Phone.waitMenu(0);
    }

    /**
     * Goes by item id rather than cursor index, pressing down at most 10 times and failing if the
     * item was not reached.
     */
    private static void choose(int itemId) throws Exception {
        for (int i = 0; i < 10 && currentItem() != itemId; i++) {
            Phone.press(Canvas.KEY_NUM8);
        }
        assertEquals(itemId, currentItem());
        Phone.press(Phone.FIRE);
    }

    /**
     * Reads the private cursor and maps it to its item id through the private getItemId, both made
     * accessible by reflection.
     */
    private static int currentItem() throws Exception {
        Field cursor = GameMenu.class.getDeclaredField("menuCursor");
        cursor.setAccessible(true);
        Method itemId = GameMenu.class.getDeclaredMethod("getItemId", int.class);
        itemId.setAccessible(true);
        return ((Integer) itemId.invoke(null, cursor.get(null))).intValue();
    }
}
