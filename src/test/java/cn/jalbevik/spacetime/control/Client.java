package cn.jalbevik.spacetime.control;

import static org.junit.Assert.fail;

import cn.jalbevik.mgup.client.PacketFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

import standin.GameServer;

/**
 * Starts the server stand-in on a free port of 127.0.0.1 and the MIDlet in MicroEmulator's headless
 * host in this JVM, on the shipped settings pointed at that port, and drives it by keys.
 */
final class Client {

	static GameServer server;
	static GameControl game;

	static GameControl start() throws Exception {
		server = new GameServer(0).start();
		return start(server.getPort());
	}

	/** Starts the MIDlet alone, on settings that name the given port of 127.0.0.1. */
	static GameControl start(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String settings = new String(Files.readAllBytes(Paths.get("src/main/jad/client.jad")), StandardCharsets.UTF_8);
		File jad = File.createTempFile("client", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), settings.replaceAll("server-port: *\\d+", "server-port: " + port)
				.getBytes(StandardCharsets.UTF_8));
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system",
				"--propertiesjad", jad.getPath(), PacketFactory.class.getName() });
		waitFor("the title menu", () -> GameControl.getInstance() != null && GameControl.getInstance().getState() == 2);
		game = GameControl.getInstance();
		return game;
	}

	/**
	 * Quick start as a new guest: the partition list, then the create screen (the new account has
	 * no character), where a character of the default name is made; ends on the character list.
	 */
	static void newGuest() throws Exception {
		keys(-5);
		waitForDialog(31);
		keys(-5, -5);
		waitForState(6);
		keys(-6);
		waitForState(5);
	}

	/**
	 * Starts the MIDlet and the stand-in and enters the map as a new guest: quick start, the
	 * partition, a new character of the default name, then the map with its first dialogs closed.
	 */
	static GameControl enterMap() throws Exception {
		start();
		newGuest();
		keys(-5);
		waitForState(30);
		waitFor("the monsters", () -> game.map.actorsLoaded);
		waitForDialog(11);
		while (game.dialog.isVisible()) {
			keys(-7);
		}
		return game;
	}

	/** Selects the NPC of that name with '#' (it cycles the units near the hero). */
	static void select(String name) throws Exception {
		for (int k = 0; k < 30 && (game.scene.actor == null || !name.equals(game.scene.actor.name)); ++k) {
			keys(35);
		}
		waitFor(name + " selected", () -> game.scene.actor != null && name.equals(game.scene.actor.name));
	}

	/** Presses and releases each key, giving the game a few frames after each. */
	static void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			game.keyPressed(code);
			game.keyReleased(code);
			Thread.sleep(250);
		}
	}

	static void waitFor(String what, Callable<Boolean> test) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(test.call())) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	static void waitForState(int state) throws Exception {
		waitFor("state " + state, () -> game.getState() == state);
	}

	/** A field of one of the game's objects, as the screen shows it. */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * The text of the dialog on screen, or null when none is shown. Its wrapped lines are joined by
	 * the space that the wrap took, except where Chinese text wrapped, which has none.
	 */
	static String dialogText() throws Exception {
		if (!game.dialog.isVisible()) {
			return null;
		}
		String[] lines = (String[]) field(game.dialog, "options");
		StringBuilder text = new StringBuilder();
		for (int i = 0; lines != null && i < lines.length; ++i) {
			String line = lines[i].trim();
			if (i > 0 && text.length() > 0 && line.length() > 0 && !chinese(text.charAt(text.length() - 1)) && !chinese(line.charAt(0))) {
				text.append(' ');
			}
			text.append(line);
		}
		return text.toString();
	}

	private static boolean chinese(char c) {
		return c >= '\u2e80' && c <= '\u9fff' || c >= '\uff00' && c <= '\uffef';
	}

	/** Fills the text form on screen with values, field by field, and presses its OK command. */
	static void form(String... values) throws Exception {
		waitFor("the text form", () -> game.client.formShowing);
		InputScreen form = game.client.inputScreen;
		String[] fields = { "inputField", "secondField", "thirdField" };
		for (int i = 0; i < values.length; ++i) {
			((TextField) field(form, fields[i])).setString(values[i]);
		}
		Field ok = InputScreen.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		form.commandAction((Command) ok.get(null), form);
	}

	/** The text the form shows at its top after a refused input, or null. */
	static String formError() throws Exception {
		InputScreen form = game.client.inputScreen;
		if (!game.client.formShowing || !(Boolean) field(form, "hasNotice")) {
			return null;
		}
		return form.get(0).getLabel();
	}

	/** Waits for a dialog of that type and answers it with the key, giving its text. */
	static String answer(int type, int key) throws Exception {
		waitForDialog(type);
		String text = dialogText();
		keys(key);
		return text;
	}

	static void waitForDialog(int type) throws Exception {
		waitFor("dialog " + type, () -> game.dialog.isVisible() && game.dialog.getDialogType() == type);
	}
}
