/*
 * Shared layout pieces that the screens are built from: a padded full-screen column, rounded white
 * cards, buttons, a home button, a footer spacer for lists, and a zoom dialog for asset images.
 * Screens nest them, for example as AppScreen { NavigationBar; AppCard { … }; PrimaryButton }.
 * Sizes come from UiDimens, so a value changed there moves every screen that uses it.
 */
package by.dratalix.exam

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage

/**
 * A compact home button, not a full-width bar: PddScreen puts it in a Row beside the search field.
 */
@Composable
fun NavigationBar(onHomeClick: () -> Unit) {
    // A 42.dp square with a white fill and a 1.dp border, both with 16.dp rounded corners. The
    // background is applied before the border, so the border is drawn on top of it.
    IconButton(
        onClick = onHomeClick,
        modifier = Modifier
            .size(42.dp)
            .background(Color.White, RoundedCornerShape(16.dp))
            .border(1.dp, Color(0xFFDADADA), RoundedCornerShape(16.dp))
    ) {
        HomeIcon()
    }
}

/**
 * Content is laid out as a column, so callers may stack several children in one card.
 */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    containerColor: Color = Color.White,
    content: @Composable ColumnScope.() -> Unit
) {
    // fillMaxWidth is chained after the caller's modifier, so a card always spans the width even
    // when the caller adds its own padding, as RoadSignListScreen does.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(UiDimens.CardCornerRadius),
        colors = CardDefaults.cardColors(containerColor = containerColor)
    ) {
        // The padding sits inside the Card, so the rounded background reaches the card's edge
        // while the content stays UiDimens.CardPadding away from it.
        Column(modifier = Modifier.padding(UiDimens.CardPadding), content = content)
    }
}

// Экран: колонка на весь экран с отступом под строку состояния
@Composable
fun AppScreen(content: @Composable ColumnScope.() -> Unit) {
    // statusBarsPadding comes first, so ScreenPadding is added on top of the status bar inset
    // rather than overlapping it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(UiDimens.ScreenPadding),
        content = content
    )
}

@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier goes straight to the Button, so its width is up to the caller.
    // MainMenuScreen and TicketMenuScreen pass fillMaxWidth.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(UiDimens.CardCornerRadius)
    ) {
        Text(text, fontSize = 16.sp)
    }
}

/**
 * 140.dp wide, the same room QuestionScreen keeps free when there is no ❮ button.
 */
@Composable
fun SquareNavButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .width(140.dp)
            .height(56.dp),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(text, fontSize = 22.sp)
    }
}

// Место под последней карточкой списка
@Composable
fun AppFooter() {
    // Leaves 50.dp plus BottomSafePadding of free space after the last item, so the last card can
    // scroll clear of the bottom edge.
    Spacer(Modifier.height(50.dp + UiDimens.BottomSafePadding))
}

/**
 * The question's image from assets images/, zoomed by pinching and moved by dragging.
 */
@Composable
fun ZoomableImageDialog(imagePath: String, onDismiss: () -> Unit) {
    // While this composable stays in composition, the zoom and pan persist. Once it leaves
    // composition, the next opening starts at 1× and unmoved.
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(UiDimens.CardCornerRadius))
                .padding(UiDimens.CardPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AsyncImage(
                model = "file:///android_asset/images/$imagePath",
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerInput(Unit) {
                        // Each gesture event multiplies the scale by its zoom factor and clamps
                        // the result to 1..5. For example, at scale 4 a 1.5× pinch gives 6, which
                        // is kept at 5, and zooming out never goes below 1.
                        detectTransformGestures { _, pan, zoom, _ ->
                            scale = (scale * zoom).coerceIn(1f, 5f)
                            // The pan is added up without any bound and is not adjusted for the
                            // current scale.
                            offset += pan
                        }
                    }
                    .graphicsLayer(
                        scaleX = scale,
                        scaleY = scale,
                        translationX = offset.x,
                        translationY = offset.y
                    ),
                contentScale = ContentScale.Fit
            )
            TextButton(onClick = onDismiss) {
                Text("Закрыть")
            }
        }
    }
}
