/*
 * Shows one exam question with an optional image, a card for each answer, a right/wrong verdict
 * and previous/next buttons. Choosing an answer updates the selection state and stores it 1-based
 * through UserProgressRepository. A wrong answer with a rule reference also loads rule text
 * through QuestionRepository into ruleInfo, which the rule dialog reads. When a question is
 * opened, any saved answer is restored and a LaunchedEffect keyed on the question id repeats that
 * same rule lookup. With a ticketId the first chosen answer locks the cards; without one the
 * answer can be changed at any time.
 */
package by.dratalix.exam

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * currentQuestionId is a 1-based position out of maxQuestionId; it drives the "Вопрос X из Y"
 * label and whether each navigation button appears. ticketId selects ticket mode when it is
 * non-null and chapter mode when it is null.
 */
@Composable
fun QuestionScreen(
    question: Question,
    modifier: Modifier = Modifier,
    currentQuestionId: Int,
    maxQuestionId: Int,
    ticketId: Int? = null,
    onNextClick: () -> Unit,
    onPrevClick: () -> Unit,
    onHomeClick: () -> Unit,
    onSectionClick: () -> Unit
) {
    val context: Context = LocalContext.current
    // Always enabled, so the system back gesture calls onSectionClick instead of the default back
    // navigation.
    BackHandler(enabled = true, onBack = onSectionClick)
    // Saved answers are stored 1-based, the selection index is 0-based
    val selectedAnswerIndex = remember(question.id) {
        // Keyed on question.id, so moving to another question rebuilds the selection from storage.
        // A saved 3 becomes index 2, and no saved answer gives null, meaning nothing is selected.
        mutableStateOf(
            UserProgressRepository.getSavedAnswer(context, question.id)?.let { it - 1 }
        )
    }
    // Starts as null for each question and is filled either by the effect below or by an answer
    // click.
    val ruleInfo = remember(question.id) { mutableStateOf<RuleInfo?>(null) }
    val showImageDialog = remember(question.id) { mutableStateOf(false) }
    // Not keyed on question.id, unlike the other flags, so its value carries over between
    // questions; the dialog still needs a non-null imagePath to appear.
    val showZoomDialog = remember { mutableStateOf(false) }

    // Runs on first composition and again whenever question.id changes, so a restored wrong answer
    // already has its rule text when the rule link is tapped.
    LaunchedEffect(question.id) {
        if (selectedAnswerIndex.value != null) {
            val isCorrect = question.answers[selectedAnswerIndex.value!!].isCorrect
            // A correct answer clears ruleInfo, and a wrong answer without a ruleReference also
            // leaves it null.
            ruleInfo.value = if (!isCorrect) {
                question.answers[selectedAnswerIndex.value!!].ruleReference?.let { sign ->
                    QuestionRepository.getRuleInfo(context, sign)
                }
            } else null
        }
    }

    Column(
        modifier = modifier.fillMaxSize().padding(UiDimens.ScreenPadding)
    ) {
        // weight(1f) gives this scrolling column the leftover height, which keeps the verdict card
        // and navigation row fixed below it.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())
        ) {
            NavigationBar(onHomeClick)
            Spacer(modifier = Modifier.height(16.dp))

            // A null ticketId means the question comes from a chapter, not a ticket.
            Text(
                text = if (ticketId != null) "Билет №$ticketId" else "Глава",
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(12.dp))

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, Color(0xFFD8D8D8), CardDefaults.shape),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "Вопрос $currentQuestionId из $maxQuestionId",
                        color = Color(0xFF1565C0),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    // The image is loaded from the app's assets folder, and tapping it opens the
                    // zoom dialog.
                    question.imagePath?.let { imageName ->
                        val imagePath = "file:///android_asset/images/$imageName"
                        AsyncImage(
                            model = imagePath,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { showZoomDialog.value = true },
                            contentScale = ContentScale.FillWidth
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    Text(text = question.text)

                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Вариантов ответа: ${question.answers.size}",
                        color = Color(0xFF1565C0)
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Clicks are always allowed in chapter mode, but in ticket mode only while nothing is
            // selected. For example, with ticketId 5, tapping the second answer saves 2 and then
            // disables every card.
            question.answers.forEachIndexed { index, answer ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 2.dp)
                        .clickable(
                            enabled = ticketId == null || selectedAnswerIndex.value == null
                        ) {
                            // The selection is set before saving, so the highlight and the verdict
                            // card update on the same recomposition.
                            selectedAnswerIndex.value = index

                            UserProgressRepository.saveAnswer(
                                context = context,
                                questionId = question.id,
                                selectedAnswer = index + 1,
                                isCorrect = answer.isCorrect
                            )

                            // Uses the same rule lookup as the LaunchedEffect, so a new click and
                            // a restored answer give the same ruleInfo.
                            ruleInfo.value = if (!answer.isCorrect) {
                                answer.ruleReference?.let { sign ->
                                    QuestionRepository.getRuleInfo(context, sign)
                                }
                            } else null
                        },
                    colors = CardDefaults.cardColors(
                        containerColor = if (selectedAnswerIndex.value == index)
                            Color(0xFFE6F0FF)
                        else
                            Color.White
                    )
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, Color(0xFFD8D8D8), CardDefaults.shape)
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The displayed number is 1-based, matching the numbering that saveAnswer
                        // stores.
                        Text(
                            text = "${index + 1}",
                            modifier = Modifier.padding(end = 16.dp),
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(text = answer.text, modifier = Modifier.weight(1f))
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
            Spacer(modifier = Modifier.height(24.dp))
        }

        // The verdict card sits outside the scrolling area and appears only once an answer is
        // selected.
        selectedAnswerIndex.value?.let { selected ->
            val isCorrect = question.answers[selected].isCorrect
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isCorrect) Color(0xFFE8F5E9) else Color(0xFFFFEBEE)
                )
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(
                        text = if (isCorrect) "✓ Правильно" else "✗ Неправильно",
                        color = if (isCorrect) Color(0xFF2E7D32) else Color(0xFFC62828),
                        fontWeight = FontWeight.Bold
                    )
                    // The rule link is shown only for a wrong answer that has a reference. Tapping
                    // it opens the AlertDialog, which reads ruleInfo instead of looking the rule
                    // up again.
                    if (!isCorrect && question.answers[selected].ruleReference != null) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = "ПДД: ${question.answers[selected].ruleReference}",
                            color = Color(0xFF1565C0),
                            modifier = Modifier.clickable { showImageDialog.value = true }
                        )
                    }
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Because the row uses SpaceBetween, the 140dp placeholder keeps the next button at
            // the right edge when there is no previous button.
            if (currentQuestionId > 1) {
                SquareNavButton("❮", onPrevClick)
            } else {
                Spacer(modifier = Modifier.width(140.dp))
            }

            // On the last question the next button is left out entirely.
            if (currentQuestionId < maxQuestionId) {
                SquareNavButton("❯", onNextClick)
            }
        }
    }

    // Both dialogs are composed after the main Column, so they overlay the screen without changing
    // its layout.
    if (showZoomDialog.value && question.imagePath != null) {
        ZoomableImageDialog(
            imagePath = question.imagePath,
            onDismiss = { showZoomDialog.value = false }
        )
    }

    if (showImageDialog.value) {
        AlertDialog(
            onDismissRequest = { showImageDialog.value = false },
            confirmButton = {
                TextButton(onClick = { showImageDialog.value = false }) {
                    Text("OK")
                }
            },
            title = { Text("Правило ПДД") },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // The fallback text is shown when ruleInfo is null, for example when the
                    // lookup found nothing for the reference.
                    val ruleText = ruleInfo.value?.ruleText ?: "Текст правила отсутствует в локальной базе."
                    val parts = ruleText.split("\n\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n\n")

                    parts.forEach { part ->
                        Text(
                            text = part,
                            lineHeight = 24.sp
                        )
                        // The two spacers add 24dp after every part, including the last one.
                        Spacer(modifier = Modifier.height(12.dp))
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                }
            },
            containerColor = Color.White,
            textContentColor = Color.Black,
            titleContentColor = Color.Black,
            tonalElevation = 0.dp
        )
    }
}
