/*
 * Runs a timed ten-question exam: the questions come from ExamRepository, and it ends on a second
 * mistake, on timeout or when all questions are answered. Remembered Compose state holds the
 * timer, the current index and the finish flags, and the per-question answer data is written
 * straight into the objects of examState.questions. A countdown effect keyed on examFinished ticks
 * the timer and ends the exam when it reaches zero. Once finished, ExamResultScreen takes over and
 * offers a fresh exam, a read-only review of the same exam that reuses the question layout, or
 * home. ExamStatisticsRepository records each pass or failure once, at the moment the exam ends.
 */
package by.dratalix.exam

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

@Composable
fun ExamScreen(
    onHomeClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // The context is used both to build the exam and to load each question's text, answers and
    // image path by id.
    val context = LocalContext.current
    // Remembered, so recompositions keep the same exam; a new random exam is built only by
    // onRetry.
    var examState by remember {
        mutableStateOf(
            ExamRepository.createRandomExam(context)
        )
    }
    // Zero-based position in examState.questions; the number bubbles and question headings show it
    // plus one.
    var currentIndex by remember { mutableStateOf(0) }
    var examFinished by remember { mutableStateOf(false) }
    var examPassed by remember { mutableStateOf(false) }
    // Empty while the exam runs; set together with examFinished to the message ExamResultScreen
    // displays.
    var finishReason by remember { mutableStateOf("") }


    // Review mode shows the finished exam again with answers locked and the correct options
    // highlighted; it is entered from the result screen with examFinished set back to false.
    var reviewMode by remember { mutableStateOf(false) }
    // Set by tapping the question image; while it is true, a zoom dialog for the current
    // question's image is drawn over the screen.
    var showImage by remember { mutableStateOf(false) }


    // Back from review returns to the result screen instead of leaving, while back during or after
    // the exam calls onBackClick.
    BackHandler {
        when {
            reviewMode -> {
                reviewMode = false
                examFinished = true
            }
            examFinished -> onBackClick()
            else -> {
                onBackClick()
            }
        }
    }
    // Remaining seconds; onRetry resets it to the same 600.
    var timeLeft by remember {
        mutableStateOf(600)
    } // 10 минут

    // Minutes and seconds, zero-padded: for example 125 seconds becomes 2 and 5, shown as "02:05".
    val timeText = "%02d:%02d".format(timeLeft / 60, timeLeft % 60)


    // Keyed on examFinished, so the loop restarts when onRetry or onReview clears the flag. After
    // onReview the loop exits at once, because reviewMode is true.
    LaunchedEffect(examFinished) {
        // Each pass waits one second and then decrements, so from 600 the exam times out after
        // about ten minutes unless another path finishes it first.
        while (!examFinished && !reviewMode && timeLeft > 0) {
            delay(1000)
            timeLeft--
        }

        // если просто время вышло — сразу завершаем (в просмотре ответов экзамен уже завершён)
        if (timeLeft == 0 && !examFinished && !reviewMode) {
            finishReason = "Время экзамена истекло"
            // Timeout counts as a failure, whatever the number of mistakes or answers.
            ExamStatisticsRepository.recordFailedExam(context)
            examFinished = true
            examPassed = false
        }
    }


    // Looked up again on every recomposition from the id stored at the current index, so changing
    // currentIndex is enough to show another question.
    val question = QuestionRepository.getQuestionById(
        context,
        examState.questions[currentIndex].questionId
    )
    AppScreen {
        if (examFinished) {
            // The result screen replaces the whole exam layout for as long as examFinished is
            // true.
            ExamResultScreen(
                passed = examPassed,
                mistakes = examState.mistakes,
                reason = finishReason,
                onRetry = remember(context) {
                    {
                        // A retry builds a new exam and resets the index, flags, reason and timer.
                        // The timer effect starts again because examFinished goes back to false.
                        examState = ExamRepository.createRandomExam(context)
                        currentIndex = 0
                        examFinished = false
                        examPassed = false
                        finishReason = ""
                        timeLeft = 10 * 60
                    }
                },
                onReview = {
                    reviewMode = true
                    examFinished = false
                    currentIndex = 0 // начать с 1 вопроса
                },
                onHome = onHomeClick
            )
            // Skips the question UI below, so nothing else is composed while the result is shown.
            return@AppScreen
        }

        val scrollState = rememberScrollState()

        // при смене вопроса прокручиваем в начало
        LaunchedEffect(currentIndex) {
            // Keyed on currentIndex, so each jump (a bubble tap or the auto-advance after an
            // answer) starts the new question at the top.
            scrollState.scrollTo(0)
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            NavigationBar(
                onHomeClick = onHomeClick
            )

            Spacer(modifier = Modifier.height(10.dp))
            Column {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // --- Таймер ---
                    val timeColor = when {
                        // Thresholds are checked from the smallest up: at 45 seconds the first
                        // branch wins and the text is red, and at 150 the second wins and it is
                        // orange.
                        timeLeft <= 60 -> Color.Red        // последняя минута
                        timeLeft <= 180 -> Color(0xFFFF9800) // последние 3 минуты (оранжевый)
                        else -> Color(0xFF2E7D32)
                    }


                    // In review the timer is replaced by a heading, since the countdown does not
                    // run there.
                    if (reviewMode) {
                        Text(
                            "Просмотр ответов",
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    } else {

                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {

                            Text(
                                text = "Время: ",
                                color = Color.Black,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )

                            Text(
                                text = timeText,
                                color = timeColor,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }


                }
                Spacer(Modifier.height(8.dp))
                // --- Номера вопросов ---
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // Draws exactly ten bubbles, so examState.questions must hold at least ten
                    // entries or indexing fails.
                    for (i in 0..9) {
                        // isCorrect stays null until the question is answered, which gives the
                        // grey fallback colour.
                        val q = examState.questions[i]
                        // цвет фона
                        val bgColor = when {
                            // In review the fill always shows the result, and the current question
                            // is marked by a border instead.
                            reviewMode -> {
                                when {
                                    // неотвеченные — серые
                                    q.isCorrect == true -> Color(0xFF2E7D32)
                                    q.isCorrect == false -> Color(0xFFC62828)
                                    else -> Color(0xFFE0E0E0)
                                }
                            }

                            // During the exam the current question's blue fill is checked before
                            // the answer result.
                            i == currentIndex -> Color(0xFF1565C0)
                            q.isCorrect == true -> Color(0xFF2E7D32)
                            q.isCorrect == false -> Color(0xFFC62828)
                            else -> Color(0xFFE0E0E0)
                        }

                        // рамка для просмотра
                        val borderModifier = if (reviewMode && i == currentIndex) {
                            // The border is added after the background so the blue ring is drawn
                            // on top of the coloured circle.
                            Modifier
                                .size(32.dp)
                                .background(bgColor, CircleShape)
                                .then(
                                    Modifier.border(
                                        width = 3.dp,
                                        color = Color(0xFF1565C0),
                                        shape = CircleShape
                                    )
                                )
                        } else {
                            Modifier
                                .size(32.dp)
                                .background(bgColor, CircleShape)
                        }

                        Box(
                            modifier = borderModifier
                                .clickable {
                                    // Any bubble can be opened at any time, answered or not, in
                                    // both modes.
                                    currentIndex = i
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = (i + 1).toString(),
                                color = Color.White,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }


                Spacer(Modifier.height(8.dp))
            }
            Spacer(Modifier.height(12.dp))
            AppCard(containerColor = Color.White) {
                Column {
                    Text(
                        text = if (reviewMode)
                            "Просмотр вопроса ${currentIndex + 1} из 10"
                        else
                            "Вопрос ${currentIndex + 1} из 10",
                        color = Color(0xFF1565C0),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(8.dp))
                    // Questions without an image path skip both the picture and its spacer.
                    question.imagePath?.let {
                        // The path is resolved against the app's assets images folder through a
                        // file URI that the Coil AsyncImage loads.
                        AsyncImage(
                            model = "file:///android_asset/images/$it",
                            contentDescription = null,

                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    showImage = true
                                },
                            contentScale = ContentScale.FillWidth
                        )
                        Spacer(Modifier.height(16.dp))
                    }
                    Text(text = question.text)


                    // The number of options is stated only for questions with more than three
                    // answers.
                    if (question.answers.size > 3) {
                        Text(
                            text = "Вариантов ответа: ${question.answers.size}",
                            color = Color(0xFF1565C0)
                        )

                        Spacer(Modifier.height(8.dp))
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // Each answer card compares its 1-based position with the stored selection to choose
            // its colour.
            question.answers.forEachIndexed { index, answer ->
                val userAnswer = examState.questions[currentIndex].selectedAnswer

                val cardColor = if (reviewMode) {
                    when {
                        // In review the correct option is green even if the user did not pick it,
                        // and a wrong pick is red.
                        answer.isCorrect -> Color(0xFFE8F5E9)

                        userAnswer == index + 1 -> Color(0xFFFFEBEE)

                        else -> Color.White
                    }
                } else {
                    // During the exam only the chosen card is coloured, green or red by its own
                    // correctness, so the user gets instant feedback.
                    if (userAnswer == index + 1)
                        if (answer.isCorrect) Color(0xFFE8F5E9) else Color(0xFFFFEBEE)
                    else
                        Color.White
                }
                AppCard(
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .clickable {
                            val state = examState.questions[currentIndex]
                            // Answers are final: a click in review or on an already-answered
                            // question changes nothing.
                            if (reviewMode || state.selectedAnswer != null) return@clickable

                            // selectedAnswer is 1-based, matching the number printed on the answer
                            // card. The colour checks above compare against index + 1 for
                            // the same reason.
                            state.selectedAnswer = index + 1
                            state.visited = true
                            // These fields are written directly into the question object in
                            // examState, and the bubble colours read them on the next
                            // recomposition.
                            state.isCorrect = answer.isCorrect
                            if (!answer.isCorrect) {
                                // Example: the first wrong answer makes mistakes 1 and the exam
                                // goes on, and the second makes it 2, which fails the exam at
                                // once.
                                examState.mistakes++
                                if (examState.mistakes >= 2) {
                                    finishReason = "Допущено две ошибки"
                                    // The failure is recorded here, at the moment the exam ends,
                                    // and the check on examFinished below keeps this same click
                                    // from recording it a second time.
                                    ExamStatisticsRepository.recordFailedExam(context)
                                    examFinished = true
                                    examPassed = false
                                }
                            }
                            // Counted after the selection above, so this click is included.
                            val answeredCount = examState.questions.count { it.selectedAnswer != null }
                            // Searched from the start of the list, not from the current question:
                            // answering question 5 while question 2 is still open jumps back to 2.
                            // The result is -1 when none is left.
                            val nextUnansweredIndex =
                                examState.questions.indexOfFirst { it.selectedAnswer == null }

                            // экзамен, уже проваленный этим ответом, повторно не учитывается
                            if (answeredCount == 10 && !examFinished) {

                                finishReason = "Все вопросы отвечены"
                                // This is the only place a pass is recorded: all ten questions
                                // answered with fewer than two mistakes.
                                if (examState.mistakes < 2) {
                                    ExamStatisticsRepository.recordPassedExam(context)
                                } else {
                                    ExamStatisticsRepository.recordFailedExam(context)
                                }
                                examFinished = true
                                // Passed if fewer than two mistakes were made, matching the
                                // statistics call above.
                                examPassed = examState.mistakes < 2
                            } else {
                                // When nothing is left unanswered, the index stays where it is.
                                if (nextUnansweredIndex >= 0) {
                                    currentIndex = nextUnansweredIndex
                                }
                            }

                        },
                    containerColor = cardColor
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = (index + 1).toString(),
                            modifier = Modifier.padding(end = 16.dp),
                            fontWeight = FontWeight.Bold
                        )
                        Text(text = answer.text)
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
        }

        // The dialog is drawn after the scrolling column, inside AppScreen, so it appears over the
        // question content.
        if (showImage) {
            // It receives the bare image path, not the asset URI built for the inline picture.
            question.imagePath?.let {
                ZoomableImageDialog(
                    imagePath = it,
                    onDismiss = { showImage = false }
                )
            }
        }
    }
}
