/*
 * Drives the VengeanceVow plugin end to end through StandinServer. Each test may write a
 * config.yml, starts a server on a JUnit temporary folder, and feeds it script lines such as join,
 * spawn, kill, click and wait. It then checks the lines the server recorded in out, the players'
 * XP and the mob's flags. mission() builds the common scene, so most tests begin from one pending
 * mission. Whatever server a test started last is stopped after it.
 */
package me.ralmetro.vengeancevow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinEntity.Mob;
import standin.StandinPlayer;
import standin.StandinServer;

/** Each test starts the stand-in server on a temporary folder, which loads VengeanceVow as it loads a jar. */
class VengeanceVowTest {
    /**
     * JUnit gives every test a fresh folder, so plugin files written by one test never reach
     * another.
     */
    @TempDir
    Path dir;
    /**
     * Set by start; it stays null in a test that never starts a server, which stop checks for.
     */
    StandinServer server;

    private void start(String config) throws Exception {
        // A given config is written before the server is built, so the plugin finds it at enable;
        // null leaves the data folder empty and the plugin writes its defaults.
        if (config != null) {
            Files.createDirectories(data());
            Files.writeString(data().resolve("config.yml"), config);
        }
        server = new StandinServer(dir.toFile());
        server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        // Guarded because a test that fails before start leaves server null.
        if (server != null) server.stop();
    }

    private Path data() { return dir.resolve("plugins/VengeanceVow"); }

    private void run(String... lines) {
        for (String line : lines) server.line(line);
    }

    /** Whether {@code who} ("Bob", "console", "VengeanceVow") got a line holding every fragment. */
    private boolean said(String who, String... fragments) {
        // The "[who] " tag must begin the line, so text naming Bob inside someone else's line does
        // not count.
        return server.out.stream().anyMatch(line -> line.startsWith("[" + who + "] ") && java.util.Arrays.stream(fragments).allMatch(line::contains));
    }

    /** Alice (0 XP unless set) is killed by zombie #1 at 0 64 0, which stands at 10 64 -5; Bob and Carl are online. */
    private void mission(String... before) {
        // Spawned before the kill, the zombie is the first mob and so gets the id #1 used in the
        // kill.
        run("join Alice", "join Bob", "join Carl", "spawn zombie 10 64 -5");
        // Extra steps run before the kill, so XP and game rules set here are in force when the
        // death is handled.
        run(before);
        run("kill Alice #1");
    }

    private String missionId() {
        // The last match wins: once a second kill has happened, the output holds two accept links
        // and the newest mission is the one wanted.
        Matcher m = Pattern.compile("accept ([0-9a-f-]{36})").matcher(String.join("\n", server.out));
        String id = null;
        while (m.find()) id = m.group(1);
        return id;
    }

    private void assertXp(String name, int level, float exp) {
        StandinPlayer player = server.player(name);
        assertEquals(level, player.level);
        // Exp is the fraction of the way to the next level, so it is compared within 1e-6.
        assertEquals(exp, player.exp, 1e-6);
    }

    private UUID uuid(String name) { return server.player(name).getUniqueId(); }

    @Test
    void enableWritesDefaultFilesAndKeepsEditedOnes() throws Exception {
        start(null);
        // Every bundled file must exist after a first enable on an empty folder.
        for (String file : new String[] {"config.yml", "penalties.yml", "lang/en.json", "lang/tr.json", "lang/de.json", "lang/es.json", "lang/ru.json"}) assertTrue(Files.exists(data().resolve(file)), file);
        assertTrue(said("VengeanceVow", "INFO VengeanceVow successfully enabled!"));
        assertTrue(said("VengeanceVow", "INFO bStats metrics are enabled but no valid ID is configured yet"));
        // After the restart the edited en.json must be kept and used, so enable does not overwrite
        // an existing file; its prefix "P " then leads Bob's reply.
        Files.writeString(data().resolve("lang/en.json"), "{\"prefix\": \"P \", \"cmd_version\": \"edited\"}");
        server.stop();
        start(null);
        run("join Bob", "chat Bob /vengeancevow");
        assertTrue(said("Bob", "P edited"));
    }

    @Test
    void mobKillMakesNemesisAndOffersMissionToEveryone() throws Exception {
        start(null);
        // Dora joins with the locale de_de, so her copy of the offer must arrive in German.
        run("join Dora de_de");
        mission();
        Mob nemesis = server.mob("#1");
        // A marked nemesis glows, is kept loaded and shows its name.
        assertTrue(nemesis.glowing && nemesis.persistent && !nemesis.removeWhenFarAway && nemesis.customNameVisible);
        assertEquals("§8[§4VengeanceVow§8] §7 §c[Nemesis of Alice]", nemesis.customName);
        // In Bob's line, accept is click action 1 and reject is click action 2.
        assertTrue(said("Bob", "§cAlice §7was slain by a §czombie §7at §e0, 64, 0", "<click 1: /vengeancevow accept ", "<click 2: /vengeancevow reject "));
        assertTrue(said("Dora", "wurde von einem §czombie", "[Annehmen]"));
        assertTrue(said("Carl", "sound ENTITY_ENDERMAN_TELEPORT"));
    }

    @Test
    void onlyLivingNonPlayerNonCreeperKillersStartMissions() throws Exception {
        start(null);
        // None of these starts a mission: a player killer, a fall with no killer, and the creeper
        // #1.
        run("join Alice", "join Bob", "spawn creeper", "spawn skeleton", "kill Alice Bob", "kill Alice fall", "kill Alice #1");
        assertFalse(said("Bob", "was slain"));
        // The skeleton #2 counts through its arrow, so a projectile's shooter is taken as the
        // killer.
        run("kill Alice #2 arrow");
        assertTrue(said("Bob", "was slain by a §cskeleton"));
    }

    @Test
    void commandWithoutArgumentsShowsVersion() throws Exception {
        start(null);
        run("/vengeancevow");
        assertTrue(said("console", "VengeanceVow 1.0.0"));
    }

    @Test
    void acceptGivesCountdownBossBar() throws Exception {
        start(null);
        mission();
        run("click Bob", "wait 2", "look Bob");
        assertTrue(said("Bob", "You swore vengeance! You have §e15 minutes§7 to slay the nemesis near §e10, 64, -5"));
        assertTrue(said("Bob", "sound EVENT_RAID_HORN"));
        // After the wait the bar reads 14:59 of 15:00, and its progress 899/900 = 0.99889 begins
        // with 0.998.
        assertTrue(server.out.get(server.out.size() - 1).contains("bossbar=\"§cVengeance §7- time left: §e14:59\" 0.998"));
    }

    @Test
    void acceptIsRefusedWhenItCannotApply() throws Exception {
        start(null);
        mission();
        // The id comes from the accept link in the offer, so the console and Carl can type it.
        String id = missionId();
        run("/vengeancevow accept " + id);
        assertTrue(said("console", "Only players can use this command."));
        // Three refusals share one message: no id, an id that is not a UUID, and a UUID that
        // belongs to no mission.
        run("chat Bob /vengeancevow accept", "chat Bob /vengeancevow accept abc", "chat Bob /vengeancevow accept " + UUID.randomUUID());
        assertEquals(3, server.out.stream().filter(line -> line.startsWith("[Bob] ") && line.contains("That mission does not exist")).count());
        // Alice also receives the offer, and pressing its accept is refused.
        run("click Alice");
        assertTrue(said("Alice", "You cannot accept your own vengeance mission."));
        // The default of false takes vengeance.use from Carl, who is not op; it is set back so
        // that Carl's later refusal comes only from Bob's acceptance.
        server.permissionDefaults.put("vengeancevow.use", "false");
        run("chat Carl /vengeancevow accept " + id);
        assertTrue(said("Carl", "You do not have permission"));
        server.permissionDefaults.put("vengeancevow.use", "true");
        run("click Bob", "chat Carl /vengeancevow accept " + id);
        assertTrue(said("Carl", "Someone has already accepted this mission."));
    }

    @Test
    void rejectNeedsConfirmAndCallsOffPendingMissionOnly() throws Exception {
        start(null);
        mission();
        // The first click presses reject and the second presses the confirmation it asks for; only
        // then is the mission called off for everyone.
        run("click Carl 2", "click Carl");
        assertTrue(said("Alice", "The vengeance for Alice was called off."));
        assertTrue(said("Bob", "The vengeance for Alice was called off."));
        Mob nemesis = server.mob("#1");
        assertFalse(nemesis.glowing || nemesis.customNameVisible);
        assertNull(nemesis.customName);
        assertTrue(nemesis.removeWhenFarAway);
        run("kill Alice #1", "chat Carl /vengeancevow reject " + missionId(), "click Bob", "click Carl");
        assertTrue(said("Carl", "That mission does not exist"));
        assertTrue(server.mob("#1").glowing);
    }

    @Test
    void cancelNeedsConfirmAndTellsBothPlayers() throws Exception {
        start(null);
        mission();
        // Before anyone accepts there is nothing to cancel.
        run("chat Bob /vengeancevow confirm_cancel");
        assertTrue(said("Bob", "You have no active vengeance mission."));
        // Bob accepts, asks to cancel, and the last click confirms the cancel.
        run("click Bob", "chat Bob /vengeancevow cancel", "click Bob");
        assertTrue(said("Bob", "You abandoned your vengeance mission."));
        assertTrue(said("Alice", "Your avenger abandoned the mission."));
    }

    @Test
    void reloadReadsPenaltiesAgainForAdminsOnly() throws Exception {
        start(null);
        // Alice reaches level 1 and leaves, so a penalty for her can be applied when she next
        // joins.
        run("join Alice", "xp Alice 1", "quit Alice", "join Bob", "chat Bob /vengeancevow reload");
        assertTrue(said("Bob", "You do not have permission"));
        // The file changes while the server runs, so only the reload can pick up the 7.
        Files.writeString(data().resolve("penalties.yml"), uuid("Alice") + ": 7\n");
        run("op Bob", "chat Bob /vengeancevow reload", "join Alice");
        assertTrue(said("Bob", "Configuration, languages and penalties reloaded."));
        // Level 0 needs 2*0+7 = 7 XP, so taking 7 from level 1 with no progress leaves level 0 and
        // exp 0.
        assertXp("Alice", 0, 0);
    }

    @Test
    void tabCompletionFollowsPermissionsAndPrefix() throws Exception {
        start(null);
        run("join Bob");
        // Without op, Bob is offered the three player subcommands; after op, "RE" matches reject
        // and reload regardless of case.
        assertEquals(java.util.List.of("accept", "cancel", "reject"), server.tab(server.player("Bob"), "vengeancevow "));
        run("op Bob");
        assertEquals(java.util.List.of("reject", "reload"), server.tab(server.player("Bob"), "vengeancevow RE"));
    }

    @Test
    void rescuerKillMovesFivePercentAndKeepInventoryTakesItFromTheDead() throws Exception {
        start(null);
        // Alice holds 550 XP at level 20 plus half of the 62 needed for 21, 581 in all; 5% of that
        // is 29.05, which becomes 29.
        mission("gamerule keepInventory true", "xp Alice 20 0.5");
        run("click Bob", "hit Bob #1");
        assertTrue(said("Bob", "Vengeance is yours! You earned §e29 XP"));
        assertTrue(said("Carl", "§aBob §7avenged §cAlice"));
        assertTrue(said("Alice", "so 5% of your XP (29 XP)"));
        // From 0 XP, Bob's 29 pays 7 + 9 + 11 = 27 for three levels, leaving 2 of the 13 needed at
        // level 3.
        assertXp("Bob", 3, 2f / 13);
        // keepInventory lets Alice keep her XP, so the 29 comes out of her 31 points of progress,
        // leaving 2/62.
        assertXp("Alice", 20, 2f / 62);
    }

    @Test
    void deadPlayerKillingOwnNemesisMovesNoXp() throws Exception {
        start(null);
        mission();
        // Alice herself lands the killing blow, so Bob gains nothing.
        run("click Bob", "hit Alice #1");
        assertTrue(said("Carl", "§aAlice §7took their own revenge!"));
        assertXp("Bob", 0, 0);
    }

    @Test
    void nemesisDyingOtherwiseFailsTheMission() throws Exception {
        start(null);
        mission();
        // die kills the nemesis with no hit from Alice or Bob.
        run("click Bob", "die #1");
        assertTrue(said("Bob", "The nemesis died by other means."));
    }

    @Test
    void onlyTheDeadPlayerAndRescuerMayHurtTheNemesis() throws Exception {
        start(null);
        mission();
        run("spawn witch", "hit Carl #1");
        assertTrue(said("Carl", "Nobody has sworn vengeance on this nemesis yet."));
        // Alice may hit before anyone accepts. After Bob accepts, Carl's arrow and the witch #2
        // are refused, while Bob's arrow and melee hits pass.
        run("hit Alice #1 1", "click Bob", "hit Carl #1 1 arrow", "hit Bob #1 1 arrow", "hit Bob #1 1", "hit #2 #1 1");
        assertTrue(said("Carl", "This nemesis is reserved for Bob's vengeance."));
        // Exactly two hits in the whole test are cancelled.
        assertEquals(2, server.out.stream().filter("cancelled"::equals).count());
        assertEquals(16, server.mob("#1").health);
    }

    @Test
    void nemesisDoesNotBurnInTheSun() throws Exception {
        start(null);
        mission();
        run("burn #1 sun", "burn #1 entity", "burn #1 block");
        // Only burning by the sun is cancelled; fire from an entity or a block still burns the
        // nemesis.
        assertEquals(java.util.List.of("cancelled", "burns", "burns"), server.out.subList(server.out.size() - 3, server.out.size()));
    }

    @Test
    void rescuerDeathFailsTheMissionWithPenalty() throws Exception {
        start(null);
        mission("gamerule keepInventory true", "xp Alice 20 0.5", "xp Bob 10");
        // The penalty is the same 29 that a kill would have paid.
        run("click Bob", "kill Bob fall");
        assertTrue(said("Bob", "You fell before taking vengeance."));
        // Bob holds 10*10 + 6*10 = 160 XP at level 10; losing 29 leaves 131, which is level 8
        // (112) plus 19 of the 23 needed.
        assertXp("Bob", 8, 19f / 23);
        // Failing the mission frees the nemesis to despawn again.
        assertTrue(server.mob("#1").removeWhenFarAway);
    }

    @Test
    void timeoutFailsTheMissionAndQueuesPenaltyOfOfflineRescuer() throws Exception {
        // With mission-duration 2, the wait of 3 runs past the deadline.
        start("settings:\n  mission-duration: 2\n");
        mission("xp Alice 20 0.5", "xp Bob 10");
        run("click Bob", "wait 3");
        assertTrue(said("Bob", "Time is up!"));
        assertTrue(said("Bob", "You lost 29 XP"));
        assertXp("Bob", 8, 19f / 23);
        // A second mission, accepted by Carl, ends after Carl has left, so his 29 XP is written to
        // penalties.yml instead of being taken from him.
        run("xp Alice 20 0.5", "kill Alice #1", "click Carl", "wait 2", "quit Carl", "wait 1");
        assertTrue(Files.readString(data().resolve("penalties.yml")).contains(uuid("Carl") + ": 29"));
    }

    @Test
    void rescuerGoingOfflineFailsTheMission() throws Exception {
        start(null);
        mission("xp Alice 20 0.5");
        run("click Bob", "quit Bob", "wait 1");
        assertTrue(said("Alice", "Your avenger left the server."));
        // Leaving fails the mission without queuing a penalty for Bob.
        assertFalse(Files.readString(data().resolve("penalties.yml")).contains(uuid("Bob").toString()));
    }

    @Test
    void rewardOfAtLeastTenIsQueuedForOfflineDeadPlayerAndTakenOnJoin() throws Exception {
        start(null);
        // Alice holds 55 XP at level 5 plus 0.88235295 * 17 = 15, 70 in all; 5% of that is 3.5,
        // below the 10 that Bob is paid.
        mission("gamerule keepInventory true", "xp Alice 5 0.88235295");
        run("click Bob", "quit Alice", "hit Bob #1");
        // Bob's 10 XP pays 7 for level 1 and leaves 3 of the 9 needed for level 2.
        assertXp("Bob", 1, 3f / 9);
        assertTrue(Files.readString(data().resolve("penalties.yml")).contains(uuid("Alice") + ": 10"));
        run("join Alice");
        // Taking the queued 10 leaves Alice 60 XP, which is 55 plus 5 of 17.
        assertXp("Alice", 5, 5f / 17);
        assertFalse(Files.readString(data().resolve("penalties.yml")).contains(uuid("Alice").toString()));
        // The notice is delayed: it is absent right after the join and present after wait 2.
        assertFalse(said("Alice", "While you were away"));
        run("wait 2");
        assertTrue(said("Alice", "While you were away you lost 10 XP."));
    }

    @Test
    void unacceptedMissionEndsQuietlyAfterAcceptTimeout() throws Exception {
        start("settings:\n  accept-timeout: 1\n");
        mission();
        int before = server.out.size();
        run("wait 1", "click Bob");
        assertFalse(server.mob("#1").glowing);
        assertNull(server.mob("#1").customName);
        assertTrue(server.mob("#1").removeWhenFarAway);
        // The first line after the expiry is Bob's refused click, so the expiry itself sends
        // nothing.
        assertTrue(server.out.get(before).contains("That mission does not exist"));
    }

    @Test
    void messagesFallBackThroughDefaultLanguageThenEnglish() throws Exception {
        start("settings:\n  default-language: TR\n");
        run("join Dora de_de");
        // Each pair names a language file to strip of cmd_version and a fragment Dora must then
        // see. Without de she gets the TR default, without tr she gets English, and without en she
        // gets the missing-key marker.
        String[] steps = {"de", "düşen oyuncuların", "tr", "avenge fallen players", "en", "§cMissing key: cmd_version"};
        for (int i = 0; i < steps.length; i += 2) {
            Path lang = data().resolve("lang/" + steps[i] + ".json");
            Files.writeString(lang, Files.readString(lang).replaceAll("(?m)^.*\"cmd_version\".*\n", ""));
            run("/vengeancevow reload", "chat Dora /vengeancevow");
            assertTrue(said("Dora", steps[i + 1]), steps[i + 1]);
        }
        Path en = data().resolve("lang/en.json");
        // A cmd_version holding %d comes out as written, so an unfilled %d is passed through
        // unchanged.
        Files.writeString(en, Files.readString(en).replace("\"someone_else\"", "\"cmd_version\": \"v%d\", \"someone_else\""));
        run("/vengeancevow reload", "chat Dora /vengeancevow");
        assertTrue(said("Dora", "§7v%d"));
    }

    @Test
    void disableCancelsOpenMissions() throws Exception {
        start(null);
        mission();
        // stop disables the plugin; the nemesis loses its glow, and Bob's view then shows no
        // bossbar.
        run("click Bob", "stop", "look Bob");
        assertFalse(server.mob("#1").glowing);
        assertFalse(server.out.get(server.out.size() - 1).contains("bossbar"));
        assertTrue(said("VengeanceVow", "VengeanceVow successfully disabled!"));
    }
}
