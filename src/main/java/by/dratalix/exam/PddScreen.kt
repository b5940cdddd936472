/*
 * Renders the traffic-rules screen: a header with a home control and a rule-number search box, one
 * card per chapter, then five cards for the reference sections. Search state is held in remembered
 * variables inside PddScreen. Pressing the keyboard search key or the icon button fills either a
 * single rule or a list of rules from PddRepository, then sets one of two flags. Those flags
 * decide which of the two AlertDialogs, drawn after the list, are shown. Every way off the screen,
 * including system back, goes through the callbacks the caller passes in.
 */
package by.dratalix.exam

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Chapter number to title, used only to label chapter cards; keys run 1 through 27. A chapter
 * passed in that has no entry here gets an empty title, so 28 renders as "28. ".
 */
val chapterTitles = mapOf(
    1 to "Общие положения",
    2 to "Общие права и обязанности участников дорожного движения",
    3 to "Права и обязанности водителей",
    4 to "Права и обязанности пешеходов",
    5 to "Обязанности пассажиров",
    6 to "Права и обязанности водителей и других участников дорожного движения в особых случаях",
    7 to "Сигналы регулировщика и светофоров",
    8 to "Применение аварийной световой сигнализации и знака аварийной остановки",
    9 to "Маневрирование",
    10 to "Расположение транспортных средств на проезжей части дороги",
    11 to "Скорость движения транспортных средств",
    12 to "Обгон, встречный разъезд",
    13 to "Проезд перекрестков",
    14 to "Пешеходные переходы, велосипедные переезды и остановочные пункты маршрутных транспортных средств",
    15 to "Преимущество маршрутных транспортных средств",
    16 to "Железнодорожные переезды",
    17 to "Движение по автомагистрали",
    18 to "Движение в жилой и пешеходной зонах",
    19 to "Остановка и стоянка транспортных средств",
    20 to "Движение на велосипедах и средствах персональной мобильности",
    21 to "Движение гужевых транспортных средств и прогон животных",
    22 to "Пользование внешними световыми приборами",
    23 to "Перевозка пассажиров",
    24 to "Перевозка грузов",
    25 to "Буксировка механических транспортных средств",
    26 to "Основные положения о допуске транспортных средств к участию в дорожном движении",
    27 to "Обязанности должностных и иных лиц по обеспечению безопасности дорожного движения")

/**
 * Chapter cards appear in the order given by chapters, and a duplicated number gives a duplicated
 * card. An empty list leaves only the header and the five reference cards. Navigation is not
 * decided here: each card and the back gesture only invoke the matching callback.
 */
@Composable
fun PddScreen(
    chapters: List<Int>,
    onChapterClick: (Int) -> Unit,
    onTrafficLightsClick: () -> Unit,
    onRoadSignsClick: () -> Unit,
    onMarkingClick: () -> Unit,
    onDefectsClick: () -> Unit,
    onVehicleMarksClick: () -> Unit,
    onHomeClick: () -> Unit
) {
    // Read once during composition because the search handlers run as event lambdas, where a
    // CompositionLocal cannot be read; they pass this context to PddRepository.
    val context = LocalContext.current
    // Переменные для поиска
    var query by remember { mutableStateOf("") }
    // The result dialog depends on this pair. When foundRules is non-empty it shows the list,
    // otherwise it shows foundRule with a non-null assertion, so each successful search must leave
    // exactly one of the two holding the result.
    var foundRule by remember { mutableStateOf<PddRule?>(null) }
    var foundRules by remember { mutableStateOf<List<PddRule>>(emptyList()) }
    // Set only by a successful search and cleared only by the dialog's dismiss or close button.
    var showResultDialog by remember { mutableStateOf(false) }
    // Set on a miss. A miss leaves the other result variable from an earlier search untouched,
    // which is harmless because showResultDialog stays false.
    var showNotFound by remember { mutableStateOf(false) }

    // System back is consumed here and routed to onHomeClick, the same handler given to
    // NavigationBar. The default back behaviour does not run on this screen.
    BackHandler { onHomeClick() }

    // The list is made of one header item, one item per chapter, and one final item that holds all
    // five reference cards plus the bottom spacer.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(UiDimens.ScreenPadding)
    ) {
        // The search row and the title sit inside the first list item, so they scroll away with
        // the chapters instead of staying pinned.
        item {
            // NavigationBar takes its natural width; the search box's weight(1f) then takes all
            // the remaining width of the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                NavigationBar(onHomeClick)
                // A 42dp rounded, bordered container. Inside it the text field's weight(1f) fills
                // everything except the 36dp icon button.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(42.dp)
                        .background(Color.White, RoundedCornerShape(16.dp))
                        .border(1.dp, Color(0xFFDADADA), RoundedCornerShape(16.dp))
                        .padding(horizontal = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The onSearch action and the icon button's onClick hold the same branching
                    // logic, so a change to the search rules must be made in both. Input is not
                    // trimmed: " 2" passes the isBlank check and is sent to the repository as
                    // typed. Any dot selects the exact-code path, so "2." is looked up as a code,
                    // not as a prefix.
                    BasicTextField(
                        value = query,
                        onValueChange = { query = it },
                        textStyle = MaterialTheme.typography.bodyLarge,
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = {
                            if (query.isBlank()) return@KeyboardActions

                            if (query.contains(".")) {
                                // Поиск по конкретному коду (например "2.15")
                                foundRule = PddRepository.getRuleByCode(context, query)
                                // The list is cleared on a hit so the dialog picks its single-rule
                                // branch. Without this, a list left over from an earlier prefix
                                // search would be shown instead.
                                if (foundRule != null) {
                                    foundRules = emptyList()
                                    showResultDialog = true
                                } else {
                                    // On a miss, foundRule is already null from the assignment
                                    // above, and only the warning dialog is raised.
                                    showNotFound = true
                                }
                            } else {
                                // Поиск всех правил с заданным префиксом (например "2")
                                foundRules = PddRepository.getRulesByPrefix(context, query)
                                // For example, "2" returns every rule the repository matches for
                                // that prefix. Nulling foundRule keeps the pair consistent,
                                // although the dialog already prefers the non-empty list.
                                if (foundRules.isNotEmpty()) {
                                    foundRule = null // Сбрасываем одиночный
                                    showResultDialog = true
                                } else {
                                    // An empty prefix result counts as not found. The same query
                                    // text is then shown in the warning.
                                    showNotFound = true
                                }
                            }
                        }),
                        decorationBox = { innerTextField ->
                            if (query.isEmpty()) {
                                // The placeholder appears only when the field is truly empty; a
                                // field holding only spaces shows no hint. It is drawn before
                                // innerTextField, so the text field is laid out over it.
                                Text(
                                    text = "Введите № правила",
                                    color = Color.Gray,
                                    fontSize = 14.sp
                                )
                            }
                            innerTextField()
                        }
                    )
                    // Mirrors the keyboard onSearch branch above line for line, including the
                    // blank-query early return.
                    IconButton(
                        onClick = {
                            if (query.isBlank()) return@IconButton

                            if (query.contains(".")) {
                                // Поиск по конкретному коду (например "2.15")
                                foundRule = PddRepository.getRuleByCode(context, query)
                                if (foundRule != null) {
                                    foundRules = emptyList()
                                    showResultDialog = true
                                } else {
                                    showNotFound = true
                                }
                            } else {
                                // Поиск всех правил с заданным префиксом (например "2")
                                foundRules = PddRepository.getRulesByPrefix(context, query)
                                if (foundRules.isNotEmpty()) {
                                    foundRule = null // Сбрасываем одиночный
                                    showResultDialog = true
                                } else {
                                    showNotFound = true
                                }
                            }
                        },
                        modifier = Modifier.size(36.dp)
                    ) {
                        // Uses the platform's built-in search drawable, not an app resource.
                        Image(
                            painter = painterResource(android.R.drawable.ic_menu_search),
                            contentDescription = "Поиск",
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Text("ПДД Беларусь", fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 16.dp))
        }

        // No key is given, so items are identified by position. A click passes the chapter number
        // itself to onChapterClick, not the list index.
        items(chapters) { chapter ->
            AppCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .clickable { onChapterClick(chapter) }
            ) {
                // Chapter 13, for instance, shows "13. " followed by its entry in chapterTitles. A
                // missing entry falls back to an empty string, not "null".
                Text(
                    text = "$chapter. ${chapterTitles[chapter] ?: ""}",
                    fontSize = 15.sp
                )
            }
        }

        item {
            // Each reference card pairs a 64dp image, padded by 10dp so the icon draws in 44dp,
            // with a label. The image has a null contentDescription, so accessibility services
            // read only the label.
            AppCard(modifier = Modifier.fillMaxWidth().padding(vertical=4.dp).clickable { onTrafficLightsClick() }) { Row(verticalAlignment = Alignment.CenterVertically) { Image(painterResource(R.drawable.ic_traffic_light), null, Modifier.size(64.dp).padding(10.dp), contentScale = ContentScale.Fit); Text("Светофоры", fontSize = 15.sp, modifier = Modifier.padding(start = 10.dp, end = 10.dp), lineHeight = 22.sp) } }
            AppCard(modifier = Modifier.fillMaxWidth().padding(vertical=4.dp).clickable { onRoadSignsClick() }) { Row(verticalAlignment = Alignment.CenterVertically) { Image(painterResource(R.drawable.ic_road_signs), null, Modifier.size(64.dp).padding(10.dp), contentScale = ContentScale.Fit); Text("Знаки", fontSize = 15.sp, modifier = Modifier.padding(start = 10.dp, end = 10.dp), lineHeight = 22.sp) } }
            AppCard(modifier = Modifier.fillMaxWidth().padding(vertical=4.dp).clickable { onMarkingClick() }) { Row(verticalAlignment = Alignment.CenterVertically) { Image(painterResource(R.drawable.ic_marking), null, Modifier.size(64.dp).padding(10.dp), contentScale = ContentScale.Fit); Text("Разметка", fontSize = 15.sp, modifier = Modifier.padding(start = 10.dp, end = 10.dp), lineHeight = 22.sp) } }
            AppCard(modifier = Modifier.fillMaxWidth().padding(vertical=4.dp).clickable { onDefectsClick() }) { Row(verticalAlignment = Alignment.CenterVertically) { Image(painterResource(R.drawable.ic_defects), null, Modifier.size(64.dp).padding(10.dp), contentScale = ContentScale.Fit); Text("Неисправности", fontSize = 15.sp, modifier = Modifier.padding(start = 10.dp, end = 10.dp), lineHeight = 22.sp) } }
            AppCard(modifier = Modifier.fillMaxWidth().padding(vertical=4.dp).clickable { onVehicleMarksClick() }) { Row(verticalAlignment = Alignment.CenterVertically) { Image(painterResource(R.drawable.ic_vehicle_marks), null, Modifier.size(64.dp).padding(10.dp), contentScale = ContentScale.Fit); Text("Опознавательные знаки ТС", fontSize = 15.sp, modifier = Modifier.padding(start = 10.dp, end = 10.dp), lineHeight = 22.sp) } }
            // Leaves 50dp of empty space after the last card at the end of the list.
            Spacer(Modifier.height(50.dp))
        }
    }

    // Диалог с найденным правилом или списком правил
    if (showResultDialog) {
        // Dismissing or closing only clears the flag. The query and the results stay, so the field
        // still shows what was searched.
        AlertDialog(
            onDismissRequest = { showResultDialog = false },
            confirmButton = {
                TextButton(onClick = { showResultDialog = false }) { Text("Закрыть") }
            },
            title = {
                Text(
                    text = if (foundRules.isNotEmpty()) "Пункт $query" else "Пункт ${foundRule!!.ruleCode}",
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // Every matched rule is composed at once inside a Column that scrolls and is
                    // capped at 400dp tall, not inside a lazy list. A large prefix match therefore
                    // builds all its Text nodes together.
                    if (foundRules.isNotEmpty()) {
                        for (rule in foundRules) {
                            Text(rule.ruleCode, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(4.dp))
                            Text(rule.ruleText)
                            Spacer(Modifier.height(12.dp))
                        }
                    } else {
                        // Reached only when foundRules is empty, which the search handlers pair
                        // with a non-null foundRule.
                        Text(
                            text = foundRule!!.ruleText
                        )
                    }
                }
            },
            containerColor = Color.White,
            titleContentColor = Color.Black,
            textContentColor = Color.Black,
            tonalElevation = 0.dp
        )
    }

    // Shown independently of the result dialog. It quotes the current query, so a search for
    // "99.1" with no match shows that exact text in quotes.
    if (showNotFound) {
        AlertDialog(
            onDismissRequest = { showNotFound = false },
            confirmButton = {
                TextButton(onClick = { showNotFound = false }) { Text("Закрыть") }
            },
            title = { Text("Внимание") },
            text = { Text("Пункт \"${query}\" не найден") },
            containerColor = Color.White,
            titleContentColor = Color.Black,
            textContentColor = Color.Black,
            tonalElevation = 0.dp
        )
    }
}
