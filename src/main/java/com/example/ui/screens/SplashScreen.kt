/*
 * Draws a timed splash screen. A single Animatable runs from 0 to 1 over six seconds, and every
 * element takes its position, opacity and visibility from that one progress value, so all phases
 * stay in step. A Canvas paints a grid and corner brackets, then a radar sweep, a tablet outline
 * that drops in, a particle swarm that converges onto a band around the centre, and an expanding
 * ring. Text composables stacked above the Canvas show a header, a centred logo and a bottom
 * progress bar. The particle layout is built once from a fixed seed, and the caller's callback
 * runs after the animation plus a short pause.
 */
package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.darkBackground
import com.example.ui.theme.primaryGreen
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * onAnimationEnd runs at most once, 150 ms after the six-second animation finishes. If the screen
 * leaves composition earlier, the effect's coroutine is cancelled and the callback is never
 * invoked.
 */
@Composable
fun SplashScreen(onAnimationEnd: () -> Unit) {
    // remember keeps one Animatable across recompositions, so reading its value below does not
    // restart it. Because it starts at 0f, the first frame shows only the grid, brackets, radar
    // rings and the header at zero alpha.
    val animProgress = remember { Animatable(0f) }
    
    // Particles for the swarm fly-in
    val particles = remember {
        // Built once per composition and reused on every frame. Nothing in the draw loop mutates
        // it; positions are recomputed from progress each time.
        val list = mutableListOf<TacticalParticle>()
        // A fixed seed makes the sequence identical on every launch. Draws happen in a set order:
        // two per target for all 136 targets, then five per particle (angle, distance, colour
        // index, size, speed factor). Inserting, removing or reordering any call reshuffles the
        // whole layout.
        val random = Random(108)
        val colors = listOf(
            Color(0xFF81C784),
            Color(0xFF4CAF50),
            Color(0xFFE2C044),
            Color(0xFFFFF59D),
            Color(0xFFD7ECD9)
        )
        
        // Target offsets: 8 columns of 17 jittered points around the center
        val targetList = mutableListOf<Offset>()
        // These are raw pixel offsets from the canvas centre, not dp, so the band keeps the same
        // pixel size on every density. Eight 32 px columns starting at -128 cover x from -128 to
        // 128, and baseY lifts the band 8 px above centre.
        val cellW = 32f
        val startX = -128f
        val baseY = -8f
        
        for (c in 0 until 8) {
            // Column centres fall at -128 + c·32 + 16, for example c = 0 gives -112 and c = 7
            // gives 112.
            val colCenterX = startX + c * cellW + cellW / 2f
            for (r in 0 until 17) {
                // Horizontal jitter is ±0.41 of a cell, about ±13.1 px. Vertical jitter is ±22 px
                // around baseY, so targets span y from -30 to 14.
                val tx = colCenterX + (random.nextFloat() - 0.5f) * cellW * 0.82f
                val ty = baseY + (random.nextFloat() - 0.5f) * 44f
                targetList.add(Offset(tx, ty))
            }
        }
        
        // 180 particles share 136 targets via i % 136. Particles 136 to 179 reuse targets 0 to 43,
        // so those spots get two particles each.
        repeat(180) { i ->
            val initialAngle = random.nextFloat() * 2f * kotlin.math.PI.toFloat()
            // The angle is uniform over a full circle, and the start distance ranges from 80 to
            // 400 px from the centre.
            val initialDist = 80f + random.nextFloat() * 320f // circular cloud scale
            // Targets are reused cyclically when there are more particles than targets
            val assignedTarget = targetList.getOrElse(i % targetList.size) {
                Offset(cos(initialAngle) * 90f, sin(initialAngle) * 45f)
            }

            // The colour is drawn uniformly from the five-entry palette, and the radius ranges
            // from 1.8 to 5.6 px.
            list.add(
                TacticalParticle(
                    startAngle = initialAngle,
                    distance = initialDist,
                    targetOffset = assignedTarget,
                    color = colors[random.nextInt(colors.size)],
                    size = 1.8f + random.nextFloat() * 3.8f,
                    speedFactor = 0.8f + random.nextFloat() * 0.4f
                )
            )
        }
        // The finished list becomes the remembered value.
        list
    }

    // A Unit key never changes, so the animation starts once when the screen enters composition
    // and is not restarted by recomposition.
    LaunchedEffect(Unit) {
        // Linear animation across 6 seconds
        animProgress.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 6000, easing = LinearEasing)
        )
        // The pause holds the final frame, with the bar full and the particles faded out, before
        // the caller navigates away.
        delay(150)
        onAnimationEnd()
    }

    // Reading value during composition makes this function recompose on every animation frame. The
    // Canvas lambda and all Text parameters below see the fresh progress, and 1.0 of progress
    // corresponds to 6000 ms.
    val progress = animProgress.value
    
    // Keyframe timings
    val tabletVisibleT = ((progress - 0.25f) / 0.28f).coerceIn(0f, 1f) // Tablet drop phase (25%-53%)
    val radarProgress = (progress / 0.25f).coerceIn(0f, 1f) // Radar phase (0%-25%)
    val swarmFlyProgress = ((progress - 0.53f) / 0.24f).coerceIn(0f, 1f) // Swarm phase (53%-77%)
    val typographyRevealT = ((progress - 0.77f) / 0.23f).coerceIn(0f, 1f) // Typography phase (77%-100%)

    // Box paints children in declaration order, so the Canvas lies underneath and the header, logo
    // and footer columns draw on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground),
        contentAlignment = Alignment.Center
    ) {
        // Canvas layer
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Every moving element is placed relative to this centre, so the whole scene
            // re-centres on any canvas size.
            val cx = size.width / 2f
            val cy = size.height / 2f
            
            // 1. Draw tactical grid background (blueprints look)
            val gridDim = 36.dp.toPx()
            // The grid is static and does not depend on progress.
            val gridColor = Color(0xFF142016)
            // Lines are placed at 0, 36 dp, 72 dp and so on while strictly below the width. A
            // zero-width or zero-height canvas draws no lines.
            var gx = 0f
            while (gx < size.width) {
                drawLine(gridColor, start = Offset(gx, 0f), end = Offset(gx, size.height), strokeWidth = 1f)
                gx += gridDim
            }
            var gy = 0f
            while (gy < size.height) {
                drawLine(gridColor, start = Offset(0f, gy), end = Offset(size.width, gy), strokeWidth = 1f)
                gy += gridDim
            }
            
            // 2. Corner brackets
            val cornerSize = 32.dp.toPx()
            // Each bracket is an L of two cornerSize-long strokes meeting at a point inset
            // cornerPadding from both edges of its corner.
            val cornerPadding = 28.dp.toPx()
            val cornerColor = primaryGreen.copy(alpha = 0.45f)
            val strokeWidth = 2f
            
            // Top-left bracket
            drawLine(cornerColor, Offset(cornerPadding, cornerPadding), Offset(cornerPadding + cornerSize, cornerPadding), strokeWidth = strokeWidth)
            drawLine(cornerColor, Offset(cornerPadding, cornerPadding), Offset(cornerPadding, cornerPadding + cornerSize), strokeWidth = strokeWidth)
            
            // Top-right bracket
            drawLine(cornerColor, Offset(size.width - cornerPadding, cornerPadding), Offset(size.width - cornerPadding - cornerSize, cornerPadding), strokeWidth = strokeWidth)
            drawLine(cornerColor, Offset(size.width - cornerPadding, cornerPadding), Offset(size.width - cornerPadding, cornerPadding + cornerSize), strokeWidth = strokeWidth)
            
            // Bottom-left bracket
            drawLine(cornerColor, Offset(cornerPadding, size.height - cornerPadding), Offset(cornerPadding + cornerSize, size.height - cornerPadding), strokeWidth = strokeWidth)
            drawLine(cornerColor, Offset(cornerPadding, size.height - cornerPadding), Offset(cornerPadding, size.height - cornerPadding - cornerSize), strokeWidth = strokeWidth)
            
            // Bottom-right bracket
            drawLine(cornerColor, Offset(size.width - cornerPadding, size.height - cornerPadding), Offset(size.width - cornerPadding - cornerSize, size.height - cornerPadding), strokeWidth = strokeWidth)
            drawLine(cornerColor, Offset(size.width - cornerPadding, size.height - cornerPadding), Offset(size.width - cornerPadding, size.height - cornerPadding - cornerSize), strokeWidth = strokeWidth)

            // 3. Radar sweep during the first 60%
            if (progress < 0.6f) {
                // The sweep angle grows 720° per unit of progress, so progress 0.25 gives 180°
                // (pointing left). Because canvas y grows downward, increasing angles turn
                // clockwise on screen. The sweep is hidden from progress 0.6, at 432°.
                val sweepAngle = (progress * 720f) * (PI.toFloat() / 180f) // two full turns
                // 38% of the shorter side. The rings below sit at one third, two
                // thirds and the full radius.
                val radarRadius = minOf(size.width, size.height) * 0.38f
                
                // Targeting rings
                drawCircle(
                    color = primaryGreen.copy(alpha = 0.15f),
                    radius = radarRadius * 0.33f,
                    center = Offset(cx, cy),
                    style = Stroke(1f)
                )
                drawCircle(
                    color = primaryGreen.copy(alpha = 0.2f),
                    radius = radarRadius * 0.66f,
                    center = Offset(cx, cy),
                    style = Stroke(1f)
                )
                drawCircle(
                    color = primaryGreen.copy(alpha = 0.3f),
                    radius = radarRadius,
                    center = Offset(cx, cy),
                    style = Stroke(1.5f)
                )
                
                // Scan line gradient sweep
                val sweepBrush = Brush.linearGradient(
                    colors = listOf(
                        primaryGreen.copy(alpha = 0.9f),
                        Color.Transparent
                    ),
                    start = Offset(cx, cy),
                    end = Offset(cx + cos(sweepAngle) * radarRadius, cy + sin(sweepAngle) * radarRadius)
                )
                // The gradient spans the same segment as the line, so the fade from 0.9 alpha at
                // the centre to transparent at the tip follows the line as it rotates.
                drawLine(
                    brush = sweepBrush,
                    start = Offset(cx, cy),
                    end = Offset(cx + cos(sweepAngle) * radarRadius, cy + sin(sweepAngle) * radarRadius),
                    strokeWidth = 2.5f
                )
            }

            // 4. Tablet outline that drops in from above
            if (tabletVisibleT > 0f && progress < 0.85f) {
                // Tablet falls downward with a damped bounce, scanner passes over it
                val tabletFallDist = if (tabletVisibleT < 1f) {
                    (1f - tabletVisibleT) * -size.height * 0.5f + sin(tabletVisibleT * PI.toFloat() * 1.5f) * (1f - tabletVisibleT) * 40f
                } else {
                    // Once progress passes 0.53 the tablet rests exactly at centre. Before that,
                    // the offset runs upward from half the height with a decaying sine bounce. At
                    // t = 0.5 it is -0.25·height + sin(0.75π)·0.5·40, roughly -0.25·height + 14
                    // px.
                    0f
                }
                // Up to 0.53 the alpha follows the drop progress. After that it falls linearly
                // over 0.25 of progress, so 0.655 gives 0.5 and 0.78 gives 0.
                val tabletAlpha = if (progress < 0.53f) tabletVisibleT.coerceIn(0f, 1f) else (1f - ((progress - 0.53f) / 0.25f)).coerceIn(0f, 1f)
                
                // Unlike the particle band, the tablet is sized in dp, so it scales with density.
                // The rectangle is centred and shifted only vertically by the fall offset.
                val tabletW = 220.dp.toPx()
                val tabletH = 290.dp.toPx()
                val tabletRect = Rect(
                    left = cx - tabletW / 2f,
                    top = cy - tabletH / 2f + tabletFallDist,
                    right = cx + tabletW / 2f,
                    bottom = cy + tabletH / 2f + tabletFallDist
                )

                // Drop shadow
                drawRoundRect(
                    color = Color.Black.copy(alpha = tabletAlpha * 0.5f),
                    topLeft = Offset(tabletRect.left + 8f, tabletRect.top + 12f),
                    size = Size(tabletW, tabletH),
                    cornerRadius = CornerRadius(16.dp.toPx(), 16.dp.toPx())
                )

                // Tablet body with a vertical gradient
                val shellBrush = Brush.verticalGradient(
                    colors = listOf(Color(0xFF5A6349), Color(0xFF4F573F), Color(0xFF383E2D)),
                    startY = tabletRect.top,
                    endY = tabletRect.bottom
                )
                // The shell gradient is anchored to the moving rectangle's top and bottom, so the
                // shading travels with the tablet instead of staying fixed on screen.
                drawRoundRect(
                    brush = shellBrush,
                    topLeft = tabletRect.topLeft,
                    size = Size(tabletW, tabletH),
                    cornerRadius = CornerRadius(16.dp.toPx(), 16.dp.toPx()),
                    alpha = tabletAlpha
                )
                
                // Outline border
                drawRoundRect(
                    color = Color(0xFF7E8B67).copy(alpha = tabletAlpha),
                    topLeft = tabletRect.topLeft,
                    size = Size(tabletW, tabletH),
                    cornerRadius = CornerRadius(16.dp.toPx(), 16.dp.toPx()),
                    style = Stroke(2f),
                    alpha = tabletAlpha
                )

                // Screen area
                val insetPadding = 18.dp.toPx()
                // The screen inset has 16 dp of extra top margin, which leaves room below the
                // clamp bar drawn next.
                val screenRect = Rect(
                    left = tabletRect.left + insetPadding,
                    top = tabletRect.top + insetPadding + 16.dp.toPx(),
                    right = tabletRect.right - insetPadding,
                    bottom = tabletRect.bottom - insetPadding
                )
                drawRoundRect(
                    color = Color(0xFF0F1812).copy(alpha = tabletAlpha),
                    topLeft = screenRect.topLeft,
                    size = Size(screenRect.width, screenRect.height),
                    cornerRadius = CornerRadius(8.dp.toPx(), 8.dp.toPx()),
                    alpha = tabletAlpha
                )
                
                // Clamp bar across the top edge
                drawRoundRect(
                    color = Color(0xFF6B7754).copy(alpha = tabletAlpha),
                    topLeft = Offset(cx - 45.dp.toPx(), tabletRect.top - 6.dp.toPx()),
                    size = Size(90.dp.toPx(), 26.dp.toPx()),
                    cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx()),
                    alpha = tabletAlpha
                )
                
                // Horizontal scanline moving down the screen
                if (tabletVisibleT in 0.2f..1f) {
                    // The scanline starts once the drop is 20% complete and maps the remaining 80%
                    // to 0..1. At tabletVisibleT 0.6 it reaches 0.5, halfway down the screen area.
                    // After the drop ends, it stays at the bottom edge until the tablet is hidden.
                    val scannerSweepT = ((tabletVisibleT - 0.2f) / 0.8f).coerceIn(0f, 1f)
                    // sweepY is measured within the inner screen rectangle, so the line never
                    // crosses the bezel.
                    val sweepY = screenRect.top + (screenRect.height * scannerSweepT)
                    
                    // The gradient is transparent at both ends and brightest in the middle, which
                    // makes the line fade toward the screen sides.
                    drawLine(
                        brush = Brush.horizontalGradient(
                            colors = listOf(Color.Transparent, primaryGreen.copy(alpha = 0.9f), Color.Transparent),
                            startX = screenRect.left,
                            endX = screenRect.right
                        ),
                        start = Offset(screenRect.left, sweepY),
                        end = Offset(screenRect.right, sweepY),
                        strokeWidth = 3f
                    )
                }
            }

            // 5. Particle swarm converging onto its target offsets
            if (progress > 0.5f) {
                // Interpolate animation curves based on phase sequence
                val formationT = ((progress - 0.5f) / 0.35f).coerceIn(0f, 1f) // 0 = circling, 1 = formed grid
                val collectT = ((progress - 0.7f) / 0.3f).coerceIn(0f, 1f)
                
                // Particles are drawn only after progress 0.5, and their positions are recomputed
                // every frame from progress alone. Alpha flickers as 0.4 + 0.6·sin(progress·20 +
                // angle), clamped to 0.2..1, then falls linearly to 0 between 0.9 and 1.0. The
                // radius pulses ±30% in the same phase for every particle.
                particles.forEach { p ->
                    // Orbit position, pinched inward as the formation progresses
                    val currentIdleDist = p.distance * (1f - (formationT * 0.6f))
                    // The orbit radius shrinks to 40% as formationT reaches 1. For example,
                    // distance 300 at formationT 0.5 gives 210 px.
                    val currentX = cx + cos(p.startAngle) * currentIdleDist
                    val currentY = cy + sin(p.startAngle) * currentIdleDist
                    
                    // Linear interpolation toward the target
                    val targetX = cx + p.targetOffset.x
                    val targetY = cy + p.targetOffset.y
                    
                    // This linear blend from orbit point to target uses formationT, which runs
                    // from progress 0.5 to 0.85. Halfway, each particle sits midway between its
                    // pinched orbit point and its target, and from 0.85 on it sits exactly on the
                    // target.
                    val transformedX = currentX + (targetX - currentX) * formationT
                    val transformedY = currentY + (targetY - currentY) * formationT
                    
                    // Flickering alpha, fading out at the end
                    val particleAlpha = if (progress < 0.9f) {
                        (0.4f + 0.6f * sin((progress * 20f) + p.startAngle)).coerceIn(0.2f, 1f)
                    } else {
                        // Fade out between 0.9 and 1.0
                        (1f - ((progress - 0.9f) / 0.1f)).coerceIn(0f, 1f)
                    }
                    
                    // Draw particle mesh nodes
                    drawCircle(
                        color = p.color.copy(alpha = particleAlpha),
                        radius = p.size * (1f + 0.3f * sin(progress * 12f)),
                        center = Offset(transformedX, transformedY)
                    )

                    // Connecting lines for the inner particles
                    if (formationT in 0.4f..0.9f && p.distance < 160f) {
                        // Lines appear for formationT 0.4 to 0.9, which is progress 0.64 to 0.815.
                        // They are drawn only for particles that started within 160 px, the inner
                        // quarter of the 80 to 400 range. Each line runs to the vertical centre
                        // axis at the particle's target height.
                        drawLine(
                            color = primaryGreen.copy(alpha = formationT * 0.22f),
                            start = Offset(transformedX, transformedY),
                            end = Offset(cx, cy + p.targetOffset.y),
                            strokeWidth = 1f
                        )
                    }
                }
            }

            // 6. Expanding shockwave ring
            if (progress in 0.52f..0.85f) {
                // The ring expands over progress 0.52 to 0.85 to 65% of the canvas width. At
                // 0.685, pulseT is 0.5, which gives a radius of 0.325·width, a colour alpha of
                // 0.225 and a 1.5 px stroke.
                val pulseT = ((progress - 0.52f) / 0.33f).coerceIn(0f, 1f)
                val radius = pulseT * (size.width * 0.65f)
                // As the ring grows, both alpha and stroke width scale by this factor, so the ring
                // thins and fades to nothing at the end of the phase.
                val alpha = (1f - pulseT).coerceIn(0f, 1f)
                
                drawCircle(
                    color = primaryGreen.copy(alpha = alpha * 0.45f),
                    radius = radius,
                    center = Offset(cx, cy),
                    style = Stroke(width = 3f * alpha)
                )
            }
        }

        // 7. Header text on top of the Canvas
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(top = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The header alpha rises as progress/0.2 and is capped at 0.9, reached at progress
            // 0.18 (about 1.08 s).
            Text(
                text = "СЛУЖБА РАВ И ТЫЛА // АСУ «КАПТЁРКА»",
                color = primaryGreen.copy(alpha = (progress / 0.20f).coerceIn(0f, 0.9f)),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 2.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The secondary header line uses the same ramp but is capped at 0.6, reached at
            // progress 0.12.
            Text(
                text = "GRID: 48.019° N 37.802° E • ENCRYPTED MESH",
                color = textSecondary.copy(alpha = (progress / 0.20f).coerceIn(0f, 0.6f)),
                fontSize = 9.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.sp
            )
        }

        // 8. Logo fades in at the center
        if (progress > 0.55f) {
            // The logo fades from 0 at progress 0.55 to full at 0.77. The if guard above keeps the
            // column out of composition entirely before 0.55.
            val logoAlpha = ((progress - 0.55f) / 0.22f).coerceIn(0f, 1f)
            val logoScale = 0.85f + (0.15f * logoAlpha)
            
            // The alpha modifier fades the title and badge together. The offset lifts the block 10
            // dp above the exact centre.
            Column(
                modifier = Modifier
                    .alpha(logoAlpha)
                    .offset(y = (-10).dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "КАПТЁРКА",
                    color = textPrimary,
                    fontSize = 44.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 6.sp
                )
                Spacer(modifier = Modifier.height(6.dp))
                Box(
                    modifier = Modifier
                        .background(Color(0xFF1B2A1E), RoundedCornerShape(6.dp))
                        .padding(horizontal = 14.dp, vertical = 5.dp)
                ) {
                    Text(
                        text = "УЧЁТ ИМУЩЕСТВА И БОЕПРИПАСОВ",
                        color = primaryGreen,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 2.sp
                    )
                }
            }
        }

        // 9. Loading percentage and progress bar at the bottom
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 36.dp, start = 32.dp, end = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // toInt truncates, so progress 0.999 shows 99%. The label reads 100% only when the
            // animation has fully reached 1.0.
            val percentage = (progress * 100).toInt().coerceIn(0, 100)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The status text and its colour switch together at progress 0.9, about 5.4 s,
                // which is also when the particles begin fading out.
                Text(
                    text = if (progress < 0.9f) "ИНИЦИАЛИЗАЦИЯ БАЗЫ..." else "СИСТЕМА ГОТОВА К РАБОТЕ",
                    color = if (progress < 0.9f) textSecondary else primaryGreen,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
                Text(
                    text = "$percentage%",
                    color = primaryGreen,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
            Spacer(modifier = Modifier.height(6.dp))
            
            // Gradient progress bar
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .background(Color(0xFF1C281F), RoundedCornerShape(2.dp))
            ) {
                // The fill width is the progress fraction of the track, so the bar grows linearly
                // in step with the percentage text.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress.coerceIn(0f, 1f))
                        .fillMaxHeight()
                        .background(
                            brush = Brush.horizontalGradient(
                                listOf(Color(0xFF4CAF50), Color(0xFF81C784), Color(0xFFFFD54F))
                            ),
                            RoundedCornerShape(2.dp)
                        )
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            
            // The footer text is static, with fixed alpha, and does not depend on progress.
            Text(
                text = "v2.5 PRO • АВТОНОМНЫЙ РЕЖИМ",
                color = textSecondary.copy(alpha = 0.5f),
                fontSize = 10.sp,
                letterSpacing = 1.sp
            )
        }
    }
}
