/*
 * Runs the whole app inside one activity. It forces light mode and draws edge-to-edge with dark
 * status-bar icons, then keeps navigation as Compose state inside setContent. A single screen
 * value picks which composable the Scaffold shows. The callbacks passed to those composables
 * rewrite that value, plus the selection state the next screen reads. Question data comes from
 * QuestionRepository and rule data from PddRepository, both called with the activity as context.
 * Lists are fetched in click handlers and stored in state before the screen value changes, so the
 * target screen finds its data already in place.
 */
package by.dratalix.exam

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import by.dratalix.exam.ui.theme.MyApplicationpddBelarusTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Sets AppCompat's process-wide default night mode to always-light. It is called before
        // super.onCreate, so the setting is already in place when the activity's own creation
        // runs. This matches the dark status-bar icons chosen below.
        AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_NO
        )

        super.onCreate(savedInstanceState)

        // Делаем приложение edge-to-edge
        enableEdgeToEdge()

        // Светлый режим строки состояния: иконки в ней тёмные
        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        // Set after enableEdgeToEdge, which configures the system bars itself, so this flag is the
        // value left in effect. True makes the status-bar icons dark, which suits the light mode
        // forced above.
        windowInsetsController.isAppearanceLightStatusBars = true

        // Inside this lambda `this` is the MainActivity itself, because the setContent content
        // lambda has no receiver. Every repository call below gets the activity as its Context
        // this way.
        setContent {

            MyApplicationpddBelarusTheme {

                // ---------------- НАВИГАЦИЯ И СОСТОЯНИЕ ----------------
                var screen by remember {
                    // The current screen. The when block below renders exactly one branch per
                    // value, and navigation works by assigning this. All state here uses remember,
                    // not rememberSaveable. So after the activity is recreated, for example on
                    // rotation, the app starts again at MENU and every selection returns to its
                    // initial value.
                    mutableStateOf(Screen.MENU)
                }

                // Topic number used in topic mode. It is read by the position and count lookups
                // below and by the topic Next and Previous handlers.
                val selectedTopic = remember {
                    mutableIntStateOf(1)
                }

                // Id of the question shown in topic mode. Topic navigation passes this id to the
                // repository, so it has to match currentQuestion.id; the topic handlers assign
                // both together. Ticket mode sets it to 1 and then works from currentQuestion.id
                // instead.
                val selectedQuestionId = remember {
                    mutableIntStateOf(1)
                }

                // Chapter number shown on RULES_CHAPTER; onChapterClick writes it together with
                // chapterRules.
                val selectedChapter = remember {
                    mutableIntStateOf(1)
                }

                // Item type passed to AppendixScreen. Each of the three appendix entry points sets
                // it together with appendixTitle, so the two always describe the same appendix.
                var ruleCategory by remember {
                    mutableStateOf("")
                }

                // Rules of the selected chapter, fetched at click time rather than when
                // RULES_CHAPTER renders.
                var chapterRules by remember {
                    mutableStateOf(listOf<PddRule>())
                }

                var selectedRule by remember {
                    mutableStateOf<PddRule?>(null)
                }

                // Signs of the group chosen on ROAD_SIGNS; the list stays empty until a group is
                // clicked.
                var roadSigns by remember {
                    mutableStateOf(listOf<PddRule>())
                }

                var roadSignGroup by remember {
                    mutableStateOf("")
                }

                var appendixTitle by remember {
                    mutableStateOf("")
                }

                // Marking list for MARKING; it starts empty and is filled by onMarkingClick.
                var markingRules by remember {
                    mutableStateOf(listOf<PddRule>())
                }

                // ---------------- ДАННЫЕ ----------------
                val topics = remember {
                    // Loaded once for the lifetime of this composition. Later recompositions reuse
                    // the same list instead of querying QuestionRepository again.
                    QuestionRepository.getTopics(this)
                }

                // The same one-time load, here for the rule chapters listed on RULES.
                val chapters = remember {
                    PddRepository.getChapters(this)
                }

                // ---------------- БИЛЕТЫ / ВВ ----------------
                val selectedTicket = remember {
                    // Ticket number for question mode, where 0 means no ticket. The QUESTIONS
                    // branch uses topic navigation whenever this is 0 and ticket navigation
                    // whenever it is above 0.
                    mutableIntStateOf(0)
                }

                // The question shown on QUESTIONS; it starts as the question with id 1.
                // onTopicClick and onOpenTicket are the only handlers that switch to QUESTIONS,
                // and both replace this value first.
                var currentQuestion by remember {
                    mutableStateOf(
                        QuestionRepository.getQuestionById(
                            this,
                            1
                        )
                    )
                }

                // A plain call, not a remembered value, so it is recomputed on every recomposition
                // of this content, on any screen. Reading the two intValue fields here makes the
                // block recompose when the topic or question id changes. Only the topic-mode
                // QuestionScreen uses the result.
                val questionPositionInTopic =
                    QuestionRepository.getQuestionPositionInTopic(
                        this,
                        selectedTopic.intValue,
                        selectedQuestionId.intValue
                    )

                // Question count of the selected topic, passed as maxQuestionId in topic mode next
                // to the position from the lookup above. It is recomputed in the same way whenever
                // selectedTopic changes.
                val questionCountByTopic =
                    QuestionRepository.getQuestionCountByTopic(
                        this,
                        selectedTopic.intValue
                    )


                // innerPadding is applied only to the two QuestionScreen calls; the other screens
                // get no modifier from this Scaffold.
                Scaffold(
                    modifier = Modifier.fillMaxSize()
                ) { innerPadding ->

                    // ---------------- УПРАВЛЕНИЕ ЭКРАНАМИ ----------------
                    when (screen) {

                        // Главное меню
                        Screen.MENU -> {

                            // Each main-menu entry only switches the screen and resets no
                            // selection, so selectedTicket, for example, keeps its last value.
                            // Both ways into QUESTIONS write selectedTicket before switching, so
                            // that old value is never read there.
                            MainMenuScreen(

                                onOpenChapters = {
                                    screen = Screen.CHAPTERS
                                },

                                onOpenTickets = {
                                    screen = Screen.TICKETS
                                },

                                onOpenExam = {
                                    screen = Screen.EXAM
                                },

                                onOpenRules = {
                                    screen = Screen.RULES
                                },

                                onOpenStatistics = {
                                    screen = Screen.STATISTICS
                                }
                            )
                        }

                        // Меню тем
                        Screen.CHAPTERS -> {

                            // onTopicClick prepares topic mode in a fixed order before it switches
                            // the screen. It clears selectedTicket to 0 so QUESTIONS takes the
                            // topic branch, then stores the topic. It loads that topic's first
                            // question and copies the question's id into selectedQuestionId.
                            // Example: after ticket 5, picking topic 2 changes selectedTicket from
                            // 5 to 0 and shows topic 2's first question.
                            ChapterScreen(

                                topics = topics,

                                onTopicClick = { topic ->

                                    selectedTicket.intValue = 0

                                    selectedTopic.intValue = topic

                                    currentQuestion =
                                        QuestionRepository
                                            .getFirstQuestionByTopic(
                                                this,
                                                topic
                                            )

                                    selectedQuestionId.intValue =
                                        currentQuestion.id

                                    screen = Screen.QUESTIONS
                                },

                                onBackClick = {
                                    screen = Screen.MENU
                                },

                                onMenuClick = {
                                    screen = Screen.MENU
                                }
                            )
                        }

                        // Меню билетов
                        Screen.TICKETS -> {

                            // onOpenTicket stores the ticket number and loads that ticket's first
                            // question before switching to QUESTIONS. Any number above 0 makes
                            // QUESTIONS take the ticket branch; a 0 would send it to the topic
                            // branch instead. selectedQuestionId is set to 1, but ticket
                            // navigation works from currentQuestion.id.
                            TicketMenuScreen(

                                onOpenTicket = { ticket ->

                                    selectedTicket.intValue = ticket

                                    currentQuestion =
                                        QuestionRepository
                                            .getFirstQuestionByTicket(
                                                this,
                                                ticket
                                            )

                                    selectedQuestionId.intValue = 1

                                    screen = Screen.QUESTIONS
                                },

                                onBack = {
                                    screen = Screen.MENU
                                },

                                onOpenMainMenu = {
                                    screen = Screen.MENU
                                }
                            )
                        }

                        // Пробный экзамен
                        Screen.EXAM -> {

                            // ExamScreen gets no state from here; both of its exits return to
                            // MENU.
                            ExamScreen(

                                onBackClick = {
                                    screen = Screen.MENU
                                },

                                onHomeClick = {
                                    screen = Screen.MENU
                                }
                            )
                        }

                        // Экран вопросов
                        Screen.QUESTIONS -> {

                            // Mode switch: selectedTicket above 0 shows ticket questions,
                            // otherwise topic questions. Both branches render the same
                            // QuestionScreen. They differ only in how position, count and
                            // neighbouring questions are looked up.
                            if (selectedTicket.intValue > 0) {

                                // Режим билета ВВ
                                QuestionScreen(

                                    question = currentQuestion,

                                    modifier = Modifier.padding(
                                        innerPadding
                                    ),

                                    currentQuestionId =
                                        QuestionRepository.getQuestionPositionInTicket(
                                            this,
                                            selectedTicket.intValue,
                                            currentQuestion.id
                                        ),

                                    maxQuestionId =
                                        QuestionRepository.getQuestionCountByTicket(
                                            this,
                                            selectedTicket.intValue
                                        ),

                                    ticketId = selectedTicket.intValue,

                                    onNextClick = {

                                        val next =
                                            QuestionRepository.getNextQuestionByTicket(
                                                this,
                                                selectedTicket.intValue,
                                                currentQuestion.id
                                            )

                                        if (next != null) {
                                            // Only currentQuestion moves in ticket mode. The
                                            // position shown comes from
                                            // getQuestionPositionInTicket with its id on the next
                                            // recomposition. When the repository returns null, the
                                            // question is left as it is, so pressing Next changes
                                            // nothing.
                                            currentQuestion = next
                                        }
                                    },

                                    onPrevClick = {

                                        val prev =
                                            QuestionRepository.getPrevQuestionByTicket(
                                                this,
                                                selectedTicket.intValue,
                                                currentQuestion.id
                                            )

                                        if (prev != null) {
                                            // A null result keeps the current question here too.
                                            // Home clears selectedTicket to 0, while the section
                                            // button leaves it set and goes back to TICKETS, where
                                            // onOpenTicket writes it again.
                                            currentQuestion = prev
                                        }
                                    },

                                    onHomeClick = {
                                        selectedTicket.intValue = 0
                                        screen = Screen.MENU
                                    },

                                    onSectionClick = {
                                        screen = Screen.TICKETS
                                    }
                                )

                            } else {

                                // Обычный режим темы ВВ
                                QuestionScreen(

                                    question = currentQuestion,

                                    modifier = Modifier.padding(
                                        innerPadding
                                    ),

                                    currentQuestionId =
                                        questionPositionInTopic,

                                    maxQuestionId =
                                        questionCountByTopic,

                                    ticketId = null,

                                    onNextClick = {

                                        val next =
                                            QuestionRepository.getNextQuestionByTopic(
                                                this,
                                                selectedTopic.intValue,
                                                selectedQuestionId.intValue
                                            )

                                        if (next != null) {

                                            // In topic mode, currentQuestion and
                                            // selectedQuestionId must move together. The next
                                            // lookup is keyed by selectedQuestionId, so updating
                                            // only currentQuestion would leave the next press
                                            // starting from the old id. It would also leave the
                                            // position counter, which is computed from that id,
                                            // unchanged.
                                            currentQuestion = next

                                            selectedQuestionId.intValue =
                                                next.id
                                        }
                                    },

                                    onPrevClick = {

                                        val prev =
                                            QuestionRepository.getPrevQuestionByTopic(
                                                this,
                                                selectedTopic.intValue,
                                                selectedQuestionId.intValue
                                            )

                                        if (prev != null) {

                                            // This mirrors Next: on a non-null result both values
                                            // step back together, and a null result leaves both
                                            // unchanged.
                                            currentQuestion = prev

                                            selectedQuestionId.intValue =
                                                prev.id
                                        }
                                    },

                                    onHomeClick = {
                                        screen = Screen.MENU
                                    },

                                    onSectionClick = {
                                        screen = Screen.CHAPTERS
                                    }
                                )
                            }
                        }

                        // Меню разделов ПДД
                        Screen.RULES -> {

                            // A chapter click fetches that chapter's rules before switching to
                            // RULES_CHAPTER. Traffic lights, defects and vehicle marks share the
                            // single APPENDIX screen and differ only in the category string and
                            // title they set. Road signs and markings each open their own screen,
                            // and markings are fetched here at click time.
                            PddScreen(

                                chapters = chapters,

                                onChapterClick = { chapter ->

                                    selectedChapter.intValue =
                                        chapter

                                    chapterRules =
                                        PddRepository
                                            .getRulesByChapter(
                                                this,
                                                chapter
                                            )

                                    screen =
                                        Screen.RULES_CHAPTER
                                },

                                onTrafficLightsClick = {

                                    ruleCategory = "TRAFFIC_LIGHT"

                                    appendixTitle = "Сигналы светофоров"

                                    screen = Screen.APPENDIX
                                },

                                onRoadSignsClick = {
                                    screen = Screen.ROAD_SIGNS
                                },

                                onMarkingClick = {

                                    markingRules =
                                        PddRepository.getMarkingImages(
                                            this
                                        )

                                    screen = Screen.MARKING
                                },

                                onDefectsClick = {
                                    ruleCategory = "DEFECT"
                                    appendixTitle =
                                        "Неисправности ТС"
                                    screen = Screen.APPENDIX
                                },

                                onVehicleMarksClick = {
                                    ruleCategory = "VEHICLE_MARK"
                                    appendixTitle =
                                        "Опознавательные знаки"
                                    screen = Screen.APPENDIX
                                },

                                onHomeClick = {
                                    screen = Screen.MENU
                                }
                            )
                        }

                        // Список правил раздела
                        Screen.RULES_CHAPTER -> {

                            // Back returns to RULES. chapterRules keeps its list until another
                            // chapter is picked in onChapterClick.
                            ChapterRulesScreen(
                                chapter = selectedChapter.intValue,
                                rules = chapterRules,
                                onRuleClick = {},
                                onBackClick = {
                                    screen = Screen.RULES
                                },
                                onHomeClick = {
                                    screen = Screen.MENU
                                }
                            )
                        }

                        // Отдельное правило
                        Screen.RULE -> {

                            selectedRule?.let { }
                        }

                        // Дорожные знаки
                        Screen.ROAD_SIGNS -> {

                            // Back from the sign groups goes to RULES. Signs are fetched at each
                            // group click, so reopening the same group queries PddRepository
                            // again.
                            RoadSignsScreen(

                                onHomeClick = {
                                    screen = Screen.MENU
                                },

                                onBackClick = {
                                    screen = Screen.RULES
                                },

                                onGroupClick = { group ->

                                    roadSignGroup = group

                                    roadSigns =
                                        PddRepository.getRoadSigns(
                                            this,
                                            group
                                        )

                                    screen =
                                        Screen.ROAD_SIGN_LIST
                                }
                            )
                        }

                        // Список знаков группы
                        Screen.ROAD_SIGN_LIST -> {

                            // roadSignGroup and roadSigns were filled together in onGroupClick
                            // before this screen was reached.
                            RoadSignListScreen(

                                group = roadSignGroup,

                                signs = roadSigns,

                                onOpenMainMenu = {
                                    screen = Screen.MENU
                                },

                                onGoBack = {
                                    screen =
                                        Screen.ROAD_SIGNS
                                }
                            )
                        }

                        Screen.APPENDIX -> {

                            // No list is fetched here for the appendix; AppendixScreen gets only
                            // the category string as itemType and the title. Back goes to RULES,
                            // where another appendix entry can overwrite both values.
                            AppendixScreen(

                                title = appendixTitle,

                                itemType = ruleCategory,

                                onHomeClick = {
                                    screen = Screen.MENU
                                },

                                onBackClick = {
                                    screen = Screen.RULES
                                }
                            )
                        }

                        // RULES is the only screen that opens MARKING, and Back returns there.
                        Screen.MARKING -> {

                            // markingRules is reloaded by onMarkingClick each time MARKING is
                            // opened from RULES.
                            MarkingScreen(

                                markings = markingRules,

                                onHomeClick = {
                                    screen = Screen.MENU
                                },

                                onBackClick = {
                                    screen = Screen.RULES
                                }
                            )
                        }

                        Screen.STATISTICS -> {

                            // Both exits from statistics lead to MENU.
                            StatisticsScreen(

                                onBack = {
                                    screen = Screen.MENU
                                },

                                onOpenMainMenu = {
                                    screen = Screen.MENU
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
