/*
 * Walks each main job of the app from MainActivity on the bundled data: the menu, topic and ticket
 * questions, image zoom, exam statistics, rule search, chapters, sign groups, markings, appendices
 * and navigation. Every test starts at the main menu and uses only the AppRule helpers, so it
 * fails when a visible text, a content description or a drawn colour changes.
 */
package by.dratalix.exam

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** One test a job, each started from MainActivity on the bundled data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun mainMenuOffersFiveEntries() {
        // Each text is also the assertion message, so a failure names the missing entry.
        listOf("Тесты по главам", "Билеты", "Экзамен", "Правила ПДД", "Статистика").forEach {
            assertTrue(it, rule.shows(it))
        }
    }

    @Test
    fun topicTestAnswersStepsAndShowsTheRule() {
        rule.tap("Тесты по главам")
        rule.tap("Маневрирование и скорость")
        assertTrue(rule.shows("Вопрос 1 из 7"))

        // A wrong answer is marked ✗. The "ПДД: 9.1" link then opens the rule's text, and OK
        // closes it.
        rule.tap("Подать звуковой сигнал")
        assertTrue(rule.shows("✗ Неправильно"))
        rule.tap("ПДД: 9.1")
        assertTrue(rule.shows("9.1 Перед началом движения", substring = true))
        rule.tap("OK")

        // ❯ moves to the next question, which has no answer yet, so the ✗ mark must be gone.
        rule.tap("❯")
        assertTrue(rule.shows("Вопрос 2 из 7"))
        assertFalse(rule.shows("✗ Неправильно"))
        rule.tap("❮")
        // The saved answer shows again on the reopened question.
        assertTrue(rule.shows("Вопрос 1 из 7"))
        assertTrue(rule.shows("✗ Неправильно"))
    }

    @Test
    fun questionImageOpensTheZoomDialog() {
        rule.tap("Тесты по главам")
        rule.tap("Общие положения")
        // The image loads off the main thread; only then has it a size to tap.
        val image = hasClickAction() and SemanticsMatcher("shows no text") {
            // A clickable node that has neither text nor a content description is taken to be the
            // image.
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        // waitUntil polls for up to 5 s. The sleep gives real time to coil's loader threads
        // between polls.
        rule.waitUntil(5_000) {
            Thread.sleep(20)
            rule.onAllNodes(image).fetchSemanticsNodes().any { it.size.height > 0 }
        }
        // Clicks the first matching node that has a height, skipping the zero-height ones.
        rule.onAllNodes(image)[rule.onAllNodes(image).fetchSemanticsNodes().indexOfFirst { it.size.height > 0 }].performClick()
        assertTrue(rule.shows("Закрыть"))
        rule.tap("Закрыть")
        assertFalse(rule.shows("Закрыть"))
    }

    @Test
    fun ticketGridColoursFollowAnswersAndClear() {
        rule.tap("Билеты")
        val cell = hasText("1") and hasClickAction()
        // This is the pixel of an untouched ticket cell. The same value must come back after the
        // reset.
        assertEquals(0xFFDADADA.toInt(), rule.colourIn(cell))

        rule.tap("1")
        assertTrue(rule.shows("Билет №1"))
        rule.tap("Подать сигнал указателем поворота соответствующего направления")
        assertTrue(rule.shows("✓ Правильно"))
        // One answer a ticket question: a second tap changes nothing.
        rule.tap("Подать звуковой сигнал")
        assertTrue(rule.shows("✓ Правильно"))

        rule.back()
        // After one correct answer the ticket is partly answered, so its cell is drawn in a
        // different colour.
        assertEquals(0xFFFFF3B0.toInt(), rule.colourIn(cell))
        rule.tap("Сбросить результаты")
        assertEquals(0xFFDADADA.toInt(), rule.colourIn(cell))
    }

    @Test
    fun statisticsCountAFinishedExam() {
        rule.tap("Экзамен")
        // 600 s is the full exam time, so the exam ends with nothing answered and counts as
        // failed.
        rule.mainClock.advanceTimeBy(600_000)
        rule.waitForIdle()
        rule.home()
        rule.tap("Статистика")
        assertTrue(rule.shows("Экзаменов сдано: 0"))
        assertTrue(rule.shows("Экзаменов не сдано: 1"))
    }

    @Test
    fun rulesSearchFindsACode() {
        rule.tap("Правила ПДД")
        rule.search("9.1")
        assertTrue(rule.shows("Пункт 9.1"))
        assertTrue(rule.shows("Перед началом движения", substring = true))
    }

    @Test
    fun rulesSearchByPrefixUnknownAndBlank() {
        rule.tap("Правила ПДД")
        // A code that has sub-items, such as 9, lists itself and all its children but not 10.1.
        // The result opens in a dialog that Закрыть closes.
        rule.search("9")
        assertTrue(rule.shows("Пункт 9"))
        listOf("9", "9.1", "9.2").forEach { assertTrue(it, rule.shows(it)) }
        assertFalse(rule.shows("10.1"))
        rule.tap("Закрыть")

        // An unknown code gives a not-found message that quotes the query.
        rule.search("99.9")
        assertTrue(rule.shows("Пункт \"99.9\" не найден"))
        rule.tap("Закрыть")

        // A blank query opens nothing: no result dialog and no not-found message.
        rule.search("  ")
        assertFalse(rule.shows("Закрыть"))
        assertFalse(rule.shows("не найден", substring = true))
    }

    @Test
    fun chapterRulesShowCodesAndTexts() {
        rule.tap("Правила ПДД")
        rule.tap("9. Маневрирование")
        assertTrue(rule.shows("Глава 9"))
        // Chapter rows join the code and the text with two spaces, and each row is clickable.
        assertTrue(rule.shows("9.1  Перед началом движения", substring = true))
        assertTrue(rule.onAllNodes(hasText("9.1  Перед", substring = true) and hasClickAction()).fetchSemanticsNodes().isNotEmpty())
        assertFalse(rule.shows("10.1", substring = true))
    }

    @Test
    fun roadSignGroupListsItsSigns() {
        rule.tap("Правила ПДД")
        rule.tap("Знаки")
        // All seven group titles must be on screen at once.
        assertEquals(7, listOf(
            "Предупреждающие знаки", "Знаки приоритета", "Запрещающие знаки", "Предписывающие знаки",
            "Информационно-указательные знаки", "Знаки сервиса", "Таблички"
        ).count { rule.shows(it) })
        rule.tap("Предупреждающие знаки")
        assertTrue(rule.shows("1.1. Железнодорожный переезд со шлагбаумом"))
        assertTrue(rule.shows("1.2. Железнодорожный переезд без шлагбаума"))
        assertFalse(rule.shows("2.1.", substring = true))
    }

    @Test
    fun markingCardsGroupCodes() {
        rule.tap("Правила ПДД")
        rule.tap("Разметка")
        listOf("1.1", "1.2", "1.14.1").forEach { assertTrue(it, rule.shows(it)) }
        assertTrue(rule.shows("Сплошная линия: разделяет", substring = true))
        assertTrue(rule.shows("Обозначает нерегулируемый пешеходный переход."))
    }

    @Test
    fun appendicesShowTheirItemsAndGoBackToTheRules() {
        rule.tap("Правила ПДД")
        // Each appendix entry opens its own list, and back must return to the rules screen titled
        // ПДД Беларусь.
        mapOf(
            "Светофоры" to "1. Зелёный сигнал разрешает движение.",
            "Неисправности" to "2.1. Глубина рисунка протектора шин меньше допустимой.",
            "Опознавательные знаки ТС" to "2. Учебное транспортное средство."
        ).forEach { (entry, item) ->
            rule.tap(entry)
            assertTrue(item, rule.shows(item))
            rule.back()
            assertTrue(entry, rule.shows("ПДД Беларусь"))
        }
    }

    @Test
    fun homeAndBackGoWhereMainActivitySays() {
        // Home returns to the main menu from every menu entry, including a running exam.
        listOf("Тесты по главам", "Билеты", "Экзамен", "Правила ПДД", "Статистика").forEach {
            rule.tap(it)
            rule.home()
            assertTrue(it, rule.shows("Экзамен ПДД"))
        }
        rule.tap("Тесты по главам")
        rule.tap("Дорожные знаки")
        // Back steps up one level at a time: from a topic to the topic list to the main menu, and
        // from a sign group to the groups to the rules.
        rule.back()
        assertTrue(rule.shows("Тесты по главам"))
        rule.back()
        assertTrue(rule.shows("Экзамен ПДД"))
        rule.tap("Правила ПДД")
        rule.tap("Знаки")
        rule.tap("Таблички")
        rule.back()
        rule.back()
        assertTrue(rule.shows("ПДД Беларусь"))
    }
}
